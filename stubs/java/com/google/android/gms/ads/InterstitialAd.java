// Stand-in for the Mobile Ads interstitial: loads at once and "shows" through its listener; no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

	private AdListener adListener = null;
	private boolean loaded = false;

	/**
	 * The context is not kept, unlike the real interstitial, which uses it to load and show the
	 * ad.
	 */
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		// no ad network: the unit id selects nothing here
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Every request succeeds: onAdLoaded is posted on the main looper. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (adListener != null) {
				adListener.onAdLoaded();
			}
		});
	}

	/** Shows a loaded ad once: onAdOpened now, onAdClosed posted (the user closes it at once). */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		final AdListener listener = adListener;
		if (listener != null) {
			listener.onAdOpened();
			new Handler(Looper.getMainLooper()).post(listener::onAdClosed);
		}
	}
}
