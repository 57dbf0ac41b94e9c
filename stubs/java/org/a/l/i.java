// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): RGB colour.
package org.a.l;

/** RGB colour, 0..255 each. */
public class i {
	final int r, g, b;

	public i(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public static i ccc3(int r, int g, int b) {
		return new i(r, g, b);
	}
}
