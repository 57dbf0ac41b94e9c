// Stand-in for the Mobile Ads SDK entry point: nothing to initialise without an ad network.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

	private MobileAds() {
	}

	/**
	 * Does nothing here; the real call initialises the SDK.
	 */
	public static void initialize(Context context, String applicationId) {
	}
}
