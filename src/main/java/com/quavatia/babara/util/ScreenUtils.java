/*
 * Holds static screen sizes and a scale ratio that stay zero, and 1 for the ratio, until load
 * runs. setBasisDisplay has to run before load, because load divides by basisLength at that
 * moment, while dipToPixel reads basisDensity on every call. After load, updateSize changes only
 * the game height, to make room for a banner.
 */
package com.quavatia.babara.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics read once at start. The images are made for a basis display (its long side in
 * pixels and its density), so the scale ratio is the device's long side over the basis length, and
 * dip values convert at the basis density times that ratio, in step with the scaled images.
 */
public class ScreenUtils {

	/**
	 * Defaults give a basis display 1280 pixels long at density 2 unless setBasisDisplay replaces
	 * them.
	 */
	private static float basisDensity = 2.0f;
	private static float basisLength = 1280.0f;

	private static int deviceWidth = 0;
	private static int deviceHeight = 0;
	private static int gameWidth = 0;
	// The device height less the banner; see updateSize.
	private static int gameHeight = 0;
	private static float scaleRatio = 1.0f;

	public static void setBasisDisplay(float density, float length) {
		basisDensity = density;
		basisLength = length;
	}

	/**
	 * Width and height follow the orientation: in landscape the long side is the width.
	 */
	public static void load(Context context, boolean landscape) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);

		deviceWidth = landscape ? longSide : shortSide;
		deviceHeight = landscape ? shortSide : longSide;
		gameWidth = deviceWidth;
		gameHeight = deviceHeight;
		// For example, a 1920x1080 device with the default basis gets 1920 / 1280 = 1.5, so
		// dipToPixel(10) returns round(10 * 2 * 1.5) = 30.
		scaleRatio = longSide / basisLength;
	}

	/**
	 * The banner takes adHeight pixels off the game area.
	 */
	public static void updateSize(int adHeight) {
		// The result is computed from deviceHeight each time, so repeated calls replace the banner
		// height and don't add up. gameWidth is left unchanged.
		gameHeight = deviceHeight - adHeight;
	}

	public static int dipToPixel(float dip) {
		return Math.round(dip * basisDensity * scaleRatio);
	}

	public static int getDeviceWidth() {
		return deviceWidth;
	}

	public static int getDeviceHeight() {
		return deviceHeight;
	}

	public static float getDeviceHalfWidth() {
		return deviceWidth / 2.0f;
	}

	public static float getDeviceHalfHeight() {
		return deviceHeight / 2.0f;
	}

	public static int getGameWidth() {
		return gameWidth;
	}

	public static float getGameHalfWidth() {
		return gameWidth / 2.0f;
	}

	public static float getScaleRatio() {
		return scaleRatio;
	}

	/**
	 * Short side under 480 pixels, e.g. 320x480.
	 */
	public static boolean isSmallScreen() {
		return Math.min(deviceWidth, deviceHeight) < 480;
	}

	/**
	 * Short side under 320 pixels, e.g. 240x320.
	 */
	public static boolean isTinyScreen() {
		return Math.min(deviceWidth, deviceHeight) < 320;
	}
}
