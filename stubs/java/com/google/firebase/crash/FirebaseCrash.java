// Stand-in for Firebase crash reporting: there is no collection to switch; no network.
package com.google.firebase.crash;

public final class FirebaseCrash {

	private FirebaseCrash() {
	}

	/**
	 * The flag is ignored here.
	 */
	public static void setCrashCollectionEnabled(boolean enabled) {
	}
}
