// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): move to.
package org.a.a.d;

/** Moves the target to a position over the duration. */
public class f extends d {
	private final float endX, endY;
	private float startX, startY;

	private f(float duration, org.a.l.c position) {
		this.duration = duration;
		endX = position.a;
		endY = position.b_3;
	}

	public static f action(float duration, org.a.l.c position) {
		return new f(duration, position);
	}

	@Override
	public void start(org.a.g.f node) {
		super.start(node);
		startX = node.getPositionRef().a;
		startY = node.getPositionRef().b_3;
	}

	@Override
	public void update(float t) {
		target.setPosition(startX + (endX - startX) * t, startY + (endY - startY) * t);
	}
}
