// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the schedule callback.
package org.a.a;

/** Called by a node's schedule every interval with the seconds passed. */
public interface d_2 {
	void update(float dt);
}
