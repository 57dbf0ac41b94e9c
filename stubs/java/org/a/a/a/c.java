// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): repeat forever.
package org.a.a.a;

/** Runs an interval action again each time it ends (at most once per step). */
public class c extends a {
	private final org.a.a.d.d other;

	private c(org.a.a.d.d other) {
		this.other = other;
	}

	public static c action(org.a.a.d.d action) {
		return new c(action);
	}

	@Override
	public void start(org.a.g.f node) {
		super.start(node);
		other.start(node);
	}

	@Override
	public void stop() {
		other.stop();
		super.stop();
	}

	@Override
	public void step(float dt) {
		int r = run;
		other.step(dt);
		if (r == run && other.isDone()) {
			other.stop();
			other.start(target);
			other.step(0);
		}
	}

	@Override
	public boolean isDone() {
		return false;
	}
}
