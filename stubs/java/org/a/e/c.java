// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the scene. Nothing is rendered.
package org.a.e;

/** Scene: the root node the director runs; window-sized, anchor (0.5, 0.5) used only as pivot. */
public class c extends org.a.g.f {
	public c() {
		org.a.l.e s = org.a.g.c.sharedDirector().winSize();
		setRelativeAnchorPoint(false);
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(s.a, s.b);
	}
}
