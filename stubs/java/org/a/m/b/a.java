// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): math helpers.
package org.a.m.b;

import java.util.Random;

public class a {
	private static final Random random = new Random();

	/** A random int from min to max, both included. */
	public static int random(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/** A random float from min to max. */
	public static float random(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	public static int abs(int v) {
		return v < 0 ? -v : v;
	}
}
