// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): pools of points and rectangles.
package org.a.l.a;

/** Holds the shared pools of points and rectangles (for use on the UI thread). */
public class c {
	private static final c instance = new c();

	private final org.a.m.c.c<org.a.l.d> rects = new org.a.m.c.c<org.a.l.d>() {
		@Override
		protected org.a.l.d allocate() {
			return new org.a.l.d();
		}
	};
	private final org.a.m.c.c<org.a.l.c> points = new org.a.m.c.c<org.a.l.c>() {
		@Override
		protected org.a.l.c allocate() {
			return new org.a.l.c();
		}
	};

	public static c getInstance() {
		return instance;
	}

	public org.a.m.c.c<org.a.l.d> getCGRectPool() {
		return rects;
	}

	public org.a.m.c.c<org.a.l.c> getCGPointPool() {
		return points;
	}
}
