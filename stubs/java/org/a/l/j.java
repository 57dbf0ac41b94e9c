// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): RGBA colour.
package org.a.l;

/** RGBA colour, 0..255 each. */
public class j {
	public final int r, g, b, a;

	public j(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
