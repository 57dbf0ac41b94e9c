// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): engine settings.
package org.a.b;

/** Engine settings. */
public class a {
	/** Log level: 0 quiet, 2 debug. The stand-in writes no logs. */
	public static int a;
}
