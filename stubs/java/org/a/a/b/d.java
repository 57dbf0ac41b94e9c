// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the ease wrapper.
package org.a.a.b;

/** Runs an interval action along an eased time curve (back-out: a small overshoot, ending exactly at 1). */
public class d extends org.a.a.d.d {
	private final org.a.a.d.d other;

	private d(org.a.a.d.d other) {
		this.other = other;
		duration = other.getDuration();
	}

	public static d action(org.a.a.d.d action) {
		return new d(action);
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
	public void update(float t) {
		float overshoot = 1.70158f, u = t - 1;
		other.update(u * u * ((overshoot + 1) * u + overshoot) + 1);
	}
}
