// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): delay.
package org.a.a.d;

/** Does nothing for its duration. */
public class b extends d {
	private b(float seconds) {
		duration = seconds;
	}

	public static b action(float seconds) {
		return new b(seconds);
	}

	@Override
	public void update(float t) {
	}
}
