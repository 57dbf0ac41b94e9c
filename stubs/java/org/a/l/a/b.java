// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): point helpers.
package org.a.l.a;

public class b {
	public static void zero(org.a.l.c p) {
		p.a = 0;
		p.b_3 = 0;
	}
}
