// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the action base type.
package org.a.a.a;

/**
 * Action run by a node. Actions are reused: start() begins afresh. run changes on every start and
 * stop, so a composite can tell that a callback it triggered stopped or restarted it.
 */
public abstract class a {
	protected org.a.g.f target;
	protected int run;

	public void start(org.a.g.f node) {
		target = node;
		run++;
	}

	public void stop() {
		target = null;
		run++;
	}

	/** Advances by dt seconds. */
	public abstract void step(float dt);

	public abstract boolean isDone();
}
