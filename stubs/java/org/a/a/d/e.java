// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): jump by.
package org.a.a.d;

/** Moves the target by a delta while it makes the given number of parabolic jumps of a height. */
public class e extends d {
	private final float dx, dy, height;
	private final int jumps;
	private float startX, startY;

	private e(float duration, org.a.l.c delta, float height, int jumps) {
		this.duration = duration;
		dx = delta.a;
		dy = delta.b_3;
		this.height = height;
		this.jumps = jumps;
	}

	public static e action(float duration, org.a.l.c delta, float height, int jumps) {
		return new e(duration, delta, height, jumps);
	}

	@Override
	public void start(org.a.g.f node) {
		super.start(node);
		startX = node.getPositionRef().a;
		startY = node.getPositionRef().b_3;
	}

	@Override
	public void update(float t) {
		float frac = (t * jumps) % 1f;
		target.setPosition(startX + dx * t, startY + height * 4 * frac * (1 - frac) + dy * t);
	}
}
