/*
 * Shows a disk sprite for a numeric type and keeps a repeating frame animation on it; update swaps
 * the still frame and replaces the running animation, using the frame tables and cached animations
 * from DiskBase.
 */
package com.quavatia.babara.reversi.statistics.view;

public class AnimatedDisk extends DiskBase {
	private org.a.a.a.c animationAction = null;
	private int type = -1;
	private float minInterval = 2.0F;
	private float maxInterval = 4.0F;

	public AnimatedDisk() {
	}

	public AnimatedDisk(int type) {
		update(type);
	}

	public AnimatedDisk(int type, float minInterval, float maxInterval) {
		this.minInterval = minInterval;
		this.maxInterval = maxInterval;
		update(type);
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Does nothing when the type is unchanged; type starts at -1, so the no-argument constructor
	 * shows no animation until update is called with another value.
	 */
	public void update(int newType) {
		if (this.type != newType) {
			this.type = newType;

			super.setDisplayFrame(super.typeFrame(newType));

			if (this.animationAction != null)
				super.stopAction(this.animationAction);

			org.a.a.d.a animation = super.createAnimation(newType);

			if (animation != null) {
				// repeat the animation forever, waiting a random interval before each run
				this.animationAction = org.a.a.a.c.action(org.a.a.d.i.actions(
						org.a.a.d.b.action(org.a.m.b.a.random(this.minInterval, this.maxInterval)), animation));
				super.runAction(this.animationAction);
			}
		}
	}
}
