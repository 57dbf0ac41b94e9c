/*
 * Robolectric tests of the app list dialog that menu button 8 opens. openList launches
 * MainActivity, taps the button and checks that the menu layer and the bottom banner are hidden
 * while the list shows. Window focus starts the load behind a LoadingDialog. Rows, icons and
 * update badges then come from the replacement server, or an error alert appears when no server
 * runs. Installed packages are faked on the shadow package manager so the badges have versions to
 * compare with.
 */
package com.quavatia.babara.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatia.babara.dialog.AppListDialog;
import com.quavatia.babara.dialog.LoadingDialog;
import com.quavatia.babara.reversi.AppDriver;
import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.R;
import com.quavatia.babara.scene.BaseScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app list behind the main menu's "series" button, fed by the app-info replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Process server;
    private MainActivity a;
    private BaseScene home;
    private AppListDialog list;
    private Dialog loading;

    @After
    public void stopServer() throws Exception {
        if (server != null)
            AppInfoServer.stop(server);
    }

    /**
     * The first test calls this twice for one package to change its installed version from 3 to 5.
     */
    private void install(String pkg, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private TextView text(View row, int id) {
        return row.findViewById(id);
    }

    /** Taps the series button; the list gets its window focus as the window manager would give it. */
    private void openList() {
        AppDriver.skipPermissionNotice();
        a = AppDriver.launch().get();
        home = AppDriver.shownLayer(a);
        AppDriver.tap(a, AppDriver.menuButtons(a).get(8));
        list = (AppListDialog) ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        assertFalse(home.getVisible());
        assertEquals(View.GONE, a.findViewById(R.id.layout_ad_bottom).getVisibility());
        // The test hands out focus itself; gaining focus is what starts the load, so the
        // LoadingDialog becomes the latest dialog.
        list.onWindowFocusChanged(true);
        loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
    }

    @Test
    public void seriesButtonListsAppsWithIconsAndBadgesAndOpensStore() throws Exception {
        server = AppInfoServer.start();
        install("com.quavatia.babara.tiledrift", 3);
        openList();
        ListView rows = list.findViewById(R.id.list);
        // Icons arrive after the rows, so a second wait checks that the last row's icon is set
        // before the loop reads every row.
        AppDriver.runUntil(() -> rows.getChildCount() == 3 && !loading.isShowing(), 10000);
        AppDriver.runUntil(() -> ((ImageView) rows.getChildAt(2).findViewById(R.id.image_icon)).getDrawable() != null, 10000);
        String[] names = { "Reversi", "Tile Drift", "Pebble Count" };
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals(names[i], text(row, R.id.text_name).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.image_icon)).getDrawable());
            // installed equal, older, not installed
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.image_update).getVisibility());
        }
        assertEquals("Slide the coloured tiles back home.", text(rows.getChildAt(1), R.id.text_desc).getText().toString());

        // Clicking the row opens that package's page by the market scheme.
        shadowOf(rows).performItemClick(1);
        assertEquals("market://details?id=com.quavatia.babara.tiledrift", shadowOf(a).getNextStartedActivity().getDataString());
        // back from the store with a version newer than the list's installed: the badge goes
        install("com.quavatia.babara.tiledrift", 5);
        // Regaining focus after the store makes the list check installed versions again, and with
        // 5 installed the badge on that row hides.
        list.onWindowFocusChanged(true);
        AppDriver.run(100);
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.image_update).getVisibility());

        // Closing the list brings back the menu layer and the banner.
        list.findViewById(R.id.button_close).performClick();
        AppDriver.run(100);
        assertTrue(home.getVisible());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_ad_bottom).getVisibility());
    }

    @Test
    public void serverDownShowsErrorAlert() {
        // No server is started here, so the list request fails and an alert replaces the loading
        // dialog.
        openList();
        AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertFalse(loading.isShowing());
        assertEquals(app.getString(R.string.babaralib_app_list_msg_failed_get_list),
                text(alert.getWindow().getDecorView(), android.R.id.message).getText().toString());
    }
}
