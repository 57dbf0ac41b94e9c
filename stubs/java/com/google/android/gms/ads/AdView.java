// Stand-in for the Mobile Ads banner view: an empty view of the banner's size; no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

	private AdSize adSize = null;
	private AdListener adListener = null;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdUnitId(String adUnitId) {
		// no ad network: the unit id selects nothing here
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Every request succeeds at once: onAdLoaded is posted on the main looper. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener != null) {
				adListener.onAdLoaded();
			}
		});
	}

	/**
	 * Empty here; the real banner pauses and resumes its ad refresh.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				adSize != null ? adSize.getHeightInPixels(getContext()) : 0);
	}
}
