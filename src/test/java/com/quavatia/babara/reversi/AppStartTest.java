/*
 * Tests app start-up under Robolectric in three ways: the main menu shown over the background
 * after launch, the splash holding its hand-over while paused, and the unlock receiver
 * MainActivity keeps while the keyguard restricts input. Each test builds its own activities. The
 * first test prints the shown layer and each menu button's selector and screen position, so the
 * start command has something to show.
 */
package com.quavatia.babara.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quavatia.babara.reversi.background.BackgroundScene;
import com.quavatia.babara.reversi.menu.main.MainMenuScene;
import com.quavatia.babara.scene.BaseScene;
import com.quavatia.babara.widget.Menu;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the README's start command runs this test and prints what is shown. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsMainMenuOverBackground() {
        ActivityController<MainActivity> app = AppDriver.launch();
        // Three more seconds of looper time let the menu finish appearing before it is printed and
        // checked.
        AppDriver.run(3000);
        BaseScene shown = AppDriver.shownLayer(app.get());
        Object scene = AppDriver.field(app.get(), "scene");
        List<org.a.g.f> rootChildren = AppDriver.children((org.a.g.f) scene);

        System.out.println("Shown layer: " + shown.getClass().getSimpleName()
                + " over " + rootChildren.get(0).getClass().getSimpleName());
        Menu menu = AppDriver.find(shown, Menu.class).get(0);
        for (org.a.g.f button : AppDriver.children(menu)) {
            // Gives the screen point of each button's local origin; the printout truncates it to
            // whole pixels.
            float[] at = AppDriver.screenPoint(button, 0, 0);
            System.out.println("  button " + AppDriver.field(button, "selector") + " at " + (int) at[0] + "," + (int) at[1]);
        }

        assertTrue(shown instanceof MainMenuScene);
        assertTrue(rootChildren.get(0) instanceof BackgroundScene);
        // The main menu holds nine buttons.
        assertEquals(9, menu.getChildCount());
    }

    @Test
    public void aSplashLeftBeforeItsDelayHandsOverOnlyAfterTheReturn() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onWindowFocusChanged(true);
        // The splash is paused 800 ms in, halfway through the 1.6 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Nothing has started while paused, although 3.8 s of looper time have passed since focus.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        // After the resume, a full 1.6 s is idled before the hand-over is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void resumesWhileLockedHoldOneUnlockReceiverUntilPause() {
        ActivityController<MainActivity> app = AppDriver.launch();
        Application context = RuntimeEnvironment.getApplication();
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        // Restricted input mode is how the shadowed keyguard reports a locked screen here.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        app.pause().resume().pause().resume();
        // Two resumes while locked leave one receiver for ACTION_USER_PRESENT, not two, and the
        // pause after them removes it.
        assertEquals(1, shadowOf(context).getReceiversForIntent(unlock).size());
        app.pause();
        assertEquals(0, shadowOf(context).getReceiversForIntent(unlock).size());

        // Resumed while still locked, the activity registers a receiver again. After unlocking,
        // the broadcast is delivered by idling the looper, and the test expects no receiver to
        // remain.
        app.resume();
        shadowOf(keyguard).setinRestrictedInputMode(false);
        context.sendBroadcast(unlock);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(context).getReceiversForIntent(unlock).size());
    }
}
