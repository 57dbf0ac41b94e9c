// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): 2D point.
package org.a.l;

/** Point: a is x, b_3 is y. */
public class c {
	public float a, b_3;

	public c() {
	}

	public static c make(float x, float y) {
		c p = new c();
		p.a = x;
		p.b_3 = y;
		return p;
	}

	public static c ccp(float x, float y) {
		return make(x, y);
	}

	public static c zero() {
		return new c();
	}

	/** Clockwise degrees from straight up to the direction from one point to the other. */
	public static float ccpCalcRotate(c from, c to) {
		return (float) Math.toDegrees(Math.atan2(to.a - from.a, to.b_3 - from.b_3));
	}
}
