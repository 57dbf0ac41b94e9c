// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): scale by.
package org.a.a.d;

/** Multiplies the target's scale by a factor over the duration. */
public class g extends h {
	private g(float duration, float scale) {
		super(duration, scale);
	}

	public static g action(float duration, float scale) {
		return new g(duration, scale);
	}

	@Override
	public void start(org.a.g.f node) {
		super.start(node);
		deltaX = startX * endScale - startX;
		deltaY = startY * endScale - startY;
	}

	/** The inverse factor over the same duration. */
	public g reverse() {
		return new g(duration, 1 / endScale);
	}
}
