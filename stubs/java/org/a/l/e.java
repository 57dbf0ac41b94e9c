// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): size.
package org.a.l;

/** Size: a is the width, b the height. */
public class e {
	public float a, b;

	public e() {
	}
}
