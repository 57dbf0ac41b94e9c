// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the interval action base type.
package org.a.a.d;

/**
 * Action spread over its duration. The first step after start() counts no time; later steps add
 * theirs, and update() gets the fraction done, at most 1.
 */
public abstract class d extends org.a.a.a.b {
	protected float elapsed;
	private boolean first;

	@Override
	public void start(org.a.g.f node) {
		super.start(node);
		elapsed = 0;
		first = true;
	}

	@Override
	public void step(float dt) {
		if (first)
			first = false;
		else
			elapsed += dt;
		update(duration > 0 ? Math.min(1f, elapsed / duration) : 1f);
	}

	@Override
	public boolean isDone() {
		return !first && elapsed >= duration;
	}
}
