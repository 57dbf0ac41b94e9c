// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): a named frame animation. Nothing is rendered.
package org.a.g;

import java.util.ArrayList;

/** A named list of sprite frames, each loaded from an image file. */
public class a {
	private final String name;
	private final ArrayList<h> list = new ArrayList<h>();

	public a(String name) {
		this.name = name;
	}

	public void addFrame(String imagePath) {
		list.add(k.sharedTextureCache().frame(imagePath));
	}

	public String name() {
		return name;
	}

	public ArrayList<h> frames() {
		return list;
	}
}
