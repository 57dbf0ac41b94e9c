// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the finite-time action base type.
package org.a.a.a;

/** Action with a duration; update(t) sets its state at fraction t (0..1) of it. */
public abstract class b extends a {
	protected float duration;

	public float getDuration() {
		return duration;
	}

	public abstract void update(float t);
}
