// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): animate frames.
package org.a.a.d;

import java.util.ArrayList;

/** Shows an animation's frames on the target sprite, evenly over the duration. */
public class a extends d {
	private final org.a.g.a animation;
	private final boolean restore;
	private org.a.g.h original;

	private a(float duration, org.a.g.a animation, boolean restoreOriginalFrame) {
		this.duration = duration;
		this.animation = animation;
		restore = restoreOriginalFrame;
	}

	public static a action(float duration, org.a.g.a animation, boolean restoreOriginalFrame) {
		return new a(duration, animation, restoreOriginalFrame);
	}

	@Override
	public void start(org.a.g.f node) {
		super.start(node);
		original = ((org.a.g.g) node).displayedFrame();
	}

	@Override
	public void update(float t) {
		ArrayList<org.a.g.h> frames = animation.frames();
		if (frames.isEmpty())
			return;
		org.a.g.h frame = frames.get(Math.min(frames.size() - 1, (int) (t * frames.size())));
		org.a.g.g sprite = (org.a.g.g) target;
		if (sprite.displayedFrame() != frame)
			sprite.setDisplayFrame(frame);
	}

	@Override
	public void stop() {
		if (restore && target != null)
			((org.a.g.g) target).setDisplayFrame(original);
		super.stop();
	}
}
