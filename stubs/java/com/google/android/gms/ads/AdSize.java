// Stand-in for the Mobile Ads banner size: only the smart banner, sized as the real one.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}

	/** 32 dp on screens up to 400 dp high, 50 dp up to 720 dp, 90 dp above. */
	public int getHeightInPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float screenDp = dm.heightPixels / dm.density;
		int dp = screenDp <= 400 ? 32 : (screenDp <= 720 ? 50 : 90);
		return (int) (dp * dm.density + 0.5f);
	}
}
