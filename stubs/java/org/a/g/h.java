// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): a sprite frame. Nothing is rendered.
package org.a.g;

/** A sprite frame: an image (asset path) and its size. */
public class h {
	final String path;
	final float width, height;

	h(String path, float width, float height) {
		this.path = path;
		this.width = width;
		this.height = height;
	}
}
