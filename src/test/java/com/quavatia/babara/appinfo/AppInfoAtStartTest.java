/*
 * Robolectric tests of what MainActivity does with the app-info answer at launch, served by the
 * local replacement server that each test starts and the @After stops. Before launch, a test sets
 * the installed versionCode on the shadow package manager to decide whether the update dialog
 * appears. Private activity fields are read through AppDriver.field. The interval checks read and
 * write the "time" entry of the "interstitial_ad" preferences as the moment the last interstitial
 * showed, in milliseconds.
 */
package com.quavatia.babara.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quavatia.babara.multiplayer.BaseActivity;
import com.quavatia.babara.reversi.AppDriver;
import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.R;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the app-info service's answer at start leads to: update dialog, interstitial, banner. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoAtStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its "time" key is in milliseconds, which is why the interval test shifts it by 599000 and
     * 601000 for a 600-second interval.
     */
    private final SharedPreferences ads = app.getSharedPreferences("interstitial_ad", Context.MODE_PRIVATE);
    private Process server;

    @Before
    public void informed() {
        AppDriver.skipPermissionNotice();
    }

    @After
    public void stopServer() throws Exception {
        // The interval test never starts a server, so server stays null there and nothing is
        // stopped.
        if (server != null)
            AppInfoServer.stop(server);
    }

    private static boolean adLoaded(MainActivity a) {
        return (Boolean) AppDriver.field(AppDriver.field(a, "interstitialAd"), "loaded");
    }

    @Test
    public void newerVersionShowsUpdateDialogAndNoInterstitial() throws Exception {
        server = AppInfoServer.start();
        // Version 0 is below the latest version the server reports, so the app offers an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        MainActivity a = AppDriver.launch().get();
        AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(R.string.babaralib_msg_update_available),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The same answer also stores the interval and the message, yet no interstitial shows
        // alongside the dialog, so "time" is never written.
        assertEquals(600L, AppDriver.field(a, "interstitialIntervalSec"));
        assertEquals("Corners are worth more than they look.", AppDriver.field(a, "holyBibleMessage"));
        assertFalse(ads.contains("time"));
        // The banner is placed as the first child of the bottom layout, and the top layout stays
        // hidden.
        ViewGroup bottom = a.findViewById(R.id.layout_ad_bottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertTrue(bottom.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, a.findViewById(R.id.layout_ad_top).getVisibility());
        // The positive button opens the store page by the market scheme; running the scheduler
        // first lets the click's work finish before the started intent is read.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void noUpdateShowsInterstitialUnlessGameRuns() throws Exception {
        server = AppInfoServer.start();
        // A stored time of 1 lies far in the past, so the interval has passed; the app writing a
        // larger time is the sign that the interstitial showed.
        ads.edit().putLong("time", 1).commit();
        MainActivity a = AppDriver.launch().get();
        AppDriver.runUntil(() -> ads.getLong("time", 0) > 1, 10000);
        AppDriver.run(100);
        // After the interstitial shows, the ad no longer counts as loaded.
        assertFalse(adLoaded(a));
        assertNull(ShadowDialog.getLatestDialog());

        // Once a game is started by the first menu button, the callbacks are fed directly: the
        // update dialog is not shown, and the interstitial is only loaded, not shown.
        AppDriver.tap(a, AppDriver.menuButtons(a).get(0));
        a.onMyAppInfoDataManagerUpdateAvailable();
        a.onMyAppInfoDataManagerInterstitialAdInterval(0);
        a.onMyAppInfoDataManagerCompleted(false);
        AppDriver.run(100);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(adLoaded(a));
    }

    @Test
    public void installedNewerThanLatestShowsNoUpdateDialog() throws Exception {
        server = AppInfoServer.start();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        MainActivity a = AppDriver.launch().get();
        // No dialog appears in this case, so the wait is on the stored interval instead.
        AppDriver.runUntil(() -> (Long) AppDriver.field(a, "interstitialIntervalSec") == 600, 10000);
        AppDriver.run(100);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void canShowInterstitialFollowsInterval() throws Exception {
        MainActivity a = AppDriver.launch().get();
        Method can = BaseActivity.class.getDeclaredMethod("canShowInterstitial");
        can.setAccessible(true);
        // With an interval of -1 the check fails. With 0 it passes on every call and writes no
        // time. With 600 and no stored time, the first call fails but leaves a time behind; moved
        // 599 s back it still fails, moved 601 s back it passes once, and the next call fails
        // again.
        a.onMyAppInfoDataManagerInterstitialAdInterval(-1);
        ads.edit().clear().commit();
        assertFalse((Boolean) can.invoke(a));
        a.onMyAppInfoDataManagerInterstitialAdInterval(0);
        assertTrue((Boolean) can.invoke(a));
        assertTrue((Boolean) can.invoke(a));
        assertFalse(ads.contains("time"));
        a.onMyAppInfoDataManagerInterstitialAdInterval(600);
        assertFalse((Boolean) can.invoke(a));
        // This is the time written by the preceding check.
        long now = ads.getLong("time", 0);
        ads.edit().putLong("time", now - 599000).commit();
        assertFalse((Boolean) can.invoke(a));
        ads.edit().putLong("time", now - 601000).commit();
        assertTrue((Boolean) can.invoke(a));
        assertFalse((Boolean) can.invoke(a));
    }
}
