// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): scale to.
package org.a.a.d;

/** Scales the target to a factor over the duration. */
public class h extends d {
	protected final float endScale;
	protected float startX, startY, deltaX, deltaY;

	protected h(float duration, float scale) {
		this.duration = duration;
		endScale = scale;
	}

	public static h action(float duration, float scale) {
		return new h(duration, scale);
	}

	@Override
	public void start(org.a.g.f node) {
		super.start(node);
		startX = node.getScaleX();
		startY = node.getScaleY();
		deltaX = endScale - startX;
		deltaY = endScale - startY;
	}

	@Override
	public void update(float t) {
		target.setScaleX(startX + deltaX * t);
		target.setScaleY(startY + deltaY * t);
	}
}
