/*
 * Static Android helpers: they keep the GL context across a pause, check the lock screen, link to
 * a package's store page and hash a string to hex. The two store helpers share the URL prefixes
 * below. goToMarket first tries the store-app scheme and falls back to the web page when no
 * activity can handle it.
 */
package com.quavatia.babara.util;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {

	private static final String marketUrl = "market://details?id=";
	private static final String webUrl = "https://play.google.com/store/apps/details?id=";

	/**
	 * Keeps the GL context while the activity is paused, so textures survive a pause.
	 */
	public static void setPreserveEGLContextOnPause(GLSurfaceView view) {
		view.setPreserveEGLContextOnPause(true);
	}

	public static boolean isInKeyguardRestrictedInputMode(Context context) {
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguard.inKeyguardRestrictedInputMode();
	}

	public static String getGooglePlayWebUrl(Context context) {
		return webUrl + context.getPackageName();
	}

	public static void goToMarket(Context context) {
		// Uses this app's own package name.
		goToMarket(context, context.getPackageName());
	}

	/**
	 * Opens the store app on the package's page; without a store app the web page opens instead.
	 */
	public static void goToMarket(Context context, String packageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl + packageName)));
		}
	}

	/**
	 * Lower-case hex of the MD5 of the string's bytes.
	 */
	public static String toMD5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes());
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xff turns a signed byte into 0..255, so -1 prints as "ff" and not
				// as a negative number; each byte gives two digits, so the 16-byte MD5 gives 32
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}
