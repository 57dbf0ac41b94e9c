/*
 * Places one banner ad view in either a top or a bottom container of an activity and moves it
 * between them. The constructor finds both containers and hides them. Only when a unit id is given
 * does it build and load the ad. It always passes the banner height to ScreenUtils.updateSize.
 * showTop(), showBottom() and hide() record the new placement in currentType on the calling
 * thread, then post the view changes to the UI thread, where detachAdFrom() and attachAdTo() move
 * the single AdView between containers. pause(), resume() and destroy() forward lifecycle calls to
 * the AdView.
 */
package com.quavatia.babara.ads;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavatia.babara.BaseApplication;
import com.quavatia.babara.util.AppUtils;
import com.quavatia.babara.util.ScreenUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.a.g.c;

public class AdBanner {

    /**
     * Fallback banner height in dp, used by getAdHeight() when there is no ad view or its size
     * gives no positive pixel height.
     */
    private final int defaultAdHeight = 54;
    /**
     * Stays null when the constructor gets no unit id; every method that touches it checks for
     * null, so the class then only hides containers.
     */
    private AdView adView = null;
    private Activity activity = null;
    private ViewGroup topContainer = null;
    private ViewGroup bottomContainer = null;

    /**
     * Full-width, wrap-content parameters used for every addView; created only together with the
     * ad view.
     */
    private LinearLayout.LayoutParams adLayoutParams = null;
    // 0: not shown yet, 1: top, 2: bottom, 3: hidden
    private int currentType = 0;

    /**
     * Both containers start hidden, so nothing shows until showTop() or showBottom(); both ids
     * must resolve, since their visibility is set at once. The unit id bytes become a String using
     * the platform default charset.
     */
    public AdBanner(Activity activity, byte[] unitId, int topContainerId, int bottomContainerId) {
        super();

        this.activity = activity;

        topContainer = (ViewGroup) this.activity.findViewById(topContainerId);
        topContainer.setVisibility(View.GONE);
        bottomContainer = (ViewGroup) this.activity.findViewById(bottomContainerId);
        bottomContainer.setVisibility(View.GONE);

        if (unitId != null && unitId.length > 0) {
            adView = new AdView(this.activity);
            adView.setAdSize(AdSize.SMART_BANNER);
            String adUnitId = new String(unitId);
            adView.setAdUnitId(adUnitId);
            // Debug builds tag the request with a fixed test id and with the upper-case MD5 of
            // this device's ANDROID_ID, the hashed form the ads library uses to recognise test
            // devices, so this device gets test ads.
            if (BaseApplication.debugBuild) {
                final String TEST_DEVICE_ID = "B3EEABB8EE11C2BE770B684D95219ECB";
                String androidId = Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                String deviceId = AppUtils.toMD5(androidId).toUpperCase();
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).addTestDevice(deviceId).build();
                adView.loadAd(adRequest);
            } else {
                adView.loadAd(new AdRequest.Builder().build());
            }

            adLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // Measured right after the request, before any ad has loaded, from the smart banner size
        // or else the 54 dp fallback.
        int adHeight = getAdHeight(this.activity);
        ScreenUtils.updateSize(adHeight);
    }

    /**
     * After destroy() clears the field, the activity is looked up again through
     * c.sharedDirector(); if that gives null, show and hide post nothing.
     */
    private Activity getActivity() {
        if (this.activity == null) {
            this.activity = c.sharedDirector().getActivity();
        }
        return this.activity;
    }

    /**
     * Hides the container and removes the ad from it, trying the removal only when the container
     * has children.
     */
    private void detachAdFrom(ViewGroup container) {
        if (adView == null || container == null) {
            return;
        }

        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
        }

        if (container.getChildCount() > 0) {
            container.removeView(adView);
        }
    }

    /**
     * A view can have only one parent, so callers detach from the other container first; adding is
     * skipped when the container already has a child, which keeps a repeated call from adding the
     * ad twice.
     */
    private void attachAdTo(ViewGroup container) {
        if (adView == null || container == null) {
            return;
        }

        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }

        if (container.getChildCount() == 0) {
            container.addView(adView, adLayoutParams);
        }
    }

    /**
     * Afterwards attach, detach, pause, resume and setAdListener do nothing, and getAdHeight()
     * returns the fallback.
     */
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        activity = null;
    }

    /**
     * Uses the current ad size's pixel height for this context when it is positive, otherwise the
     * fallback converted by ScreenUtils.dipToPixel.
     */
    public int getAdHeight(Context context) {
        int outHeight = 0;

        if (adView != null) {
            AdSize adSize = adView.getAdSize();
            if (adSize != null) {
                outHeight = adSize.getHeightInPixels(context);
                if (outHeight > 0) {
                    return outHeight;
                }
            }
        }
        // else: use the default
        outHeight = ScreenUtils.dipToPixel(defaultAdHeight);
        return outHeight;
    }

    public int getCurrentType() {
        return currentType;
    }

    /**
     * Only hides the containers and leaves the ad attached, so a later showTop() or showBottom()
     * finds it in place.
     */
    public void hide() {
        currentType = 3; // hidden

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (topContainer.getVisibility() == View.VISIBLE) {
                        topContainer.setVisibility(View.GONE);
                    }
                    if (bottomContainer.getVisibility() == View.VISIBLE) {
                        bottomContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void setAdListener(AdListener adListener) {
        if (adView != null) {
            adView.setAdListener(adListener);
        }
    }

    /**
     * currentType changes before the posted task runs, so a repeated call returns early even while
     * the first move is still queued; after hide() (type 3) the move runs again.
     */
    public void showBottom() {
        if (currentType == 2) { // bottom
            return;
        }

        currentType = 2;

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The ad must leave the top container before it can be added to the bottom
                    // one.
                    detachAdFrom(topContainer);
                    attachAdTo(bottomContainer);
                }
            });
        }
    }

    public void showTop() {
        if (currentType == 1) { // top
            return;
        }

        currentType = 1;

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Same order as showBottom(), reversed: leave the bottom container before
                    // joining the top.
                    detachAdFrom(bottomContainer);
                    attachAdTo(topContainer);
                }
            });
        }
    }

}
