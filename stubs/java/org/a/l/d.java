// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): rectangle.
package org.a.l;

/** Rectangle: a_4 is the origin (bottom left), b the size. */
public class d {
	public final c a_4 = new c();
	public final e b = new e();

	public d() {
	}

	public static boolean containsPoint(d rect, c point) {
		return point.a >= rect.a_4.a && point.b_3 >= rect.a_4.b_3 && point.a < rect.a_4.a + rect.b.a
				&& point.b_3 < rect.a_4.b_3 + rect.b.b;
	}
}
