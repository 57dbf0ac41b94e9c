// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): fade to an opacity.
package org.a.a.d;

/** Changes the target's opacity (org.a.i.c) to a value over the duration. */
public class c extends d {
	private final int to;
	private int from;

	private c(float duration, int opacity) {
		this.duration = duration;
		to = opacity;
	}

	public static c action(float duration, int opacity) {
		return new c(duration, opacity);
	}

	@Override
	public void start(org.a.g.f node) {
		super.start(node);
		from = ((org.a.i.c) node).getOpacity();
	}

	@Override
	public void update(float t) {
		((org.a.i.c) target).setOpacity((int) (from + (to - from) * t));
	}
}
