/*
 * Drives the real app through AppDriver to check what the main menu's buttons and the start-up
 * dialogs do. start() marks the permission notice answered before launching, open() taps a menu
 * button and then runs 800 ms so the next scene has finished sliding in, and get, image,
 * shownValue and the texts overloads read widget state by reflection. Settings is purged before
 * each test so preferences are read afresh, and click() idles the main looper so posted listeners
 * have run before the asserts.
 */
package com.quavatia.babara.reversi.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatia.babara.reversi.AppDriver;
import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.game.modes.SinglePlayerScene;
import com.quavatia.babara.reversi.guide.HelpScene;
import com.quavatia.babara.reversi.guide.TutorialBoard;
import com.quavatia.babara.reversi.menu.main.MainMenuScene;
import com.quavatia.babara.reversi.options.OptionCell;
import com.quavatia.babara.reversi.options.OptionScene;
import com.quavatia.babara.reversi.options.OptionSpinner;
import com.quavatia.babara.reversi.statistics.Settings;
import com.quavatia.babara.reversi.statistics.view.BoardSquare;
import com.quavatia.babara.reversi.statistics.view.PlayerPane;
import com.quavatia.babara.reversi.title.TitleScene;
import com.quavatia.babara.scene.BaseScene;
import com.quavatia.babara.widget.TextBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.a.g.f;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main menu's screens (options, help, about, share) and the start's dialogs, reached by taps. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    /**
     * Indexes into AppDriver.menuButtons(a); index 0, used directly in the options test, opens a
     * SinglePlayerScene.
     */
    static final int OPTIONS = 4, HELP = 5, ABOUT = 6, SHARE = 7;

    @Before
    public void freshSettings() {
        // The settings singleton outlives an activity that no test destroys.
        Settings.purgeInstance();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the files read here are "Settings" and "Permission".
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** Starts with the permission notice already answered. */
    static MainActivity start() {
        AppDriver.skipPermissionNotice();
        return AppDriver.launch().get();
    }

    static BaseScene shown(MainActivity a) {
        return AppDriver.shownLayer(a);
    }

    /** Taps a main-menu button and lets the next screen slide in. */
    static BaseScene open(MainActivity a, int button) {
        AppDriver.tap(a, AppDriver.menuButtons(a).get(button));
        AppDriver.run(800);
        return shown(a);
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
     * assigns or uses the result, not here.
     */
    static <T> T get(Object o, String name) {
        @SuppressWarnings("unchecked")
        T t = (T) AppDriver.field(o, name);
        return t;
    }

    /**
     * Follows the sprite's frame field to its path, the asset name of the image it shows, such as
     * "images/option_value_on.png".
     */
    static String image(f sprite) {
        return get(get(sprite, "frame"), "path");
    }

    /** The value image a spinner shows: exactly one is visible. */
    static String shownValue(OptionSpinner spinner) {
        String shown = null;
        // Child 0 is skipped and the rest are the value images; the assertEquals(null, shown)
        // fails as soon as a second visible one turns up.
        for (f child : AppDriver.children(spinner).subList(1, spinner.getChildCount()))
            if (child.getVisible()) {
                assertEquals(null, shown);
                shown = image(child);
            }
        return shown;
    }

    /**
     * Gathers the texts lists of every TextBlock that AppDriver.find returns under root, in that
     * order, skipping blocks whose list is null.
     */
    static List<Object> texts(f root) {
        List<Object> all = new ArrayList<Object>();
        for (TextBlock block : AppDriver.find(root, TextBlock.class))
            if (AppDriver.field(block, "texts") != null)
                all.addAll(get(block, "texts"));
        return all;
    }

    /** The texts a dialog shows (visible views only). */
    static List<String> texts(View v) {
        List<String> all = new ArrayList<String>();
        // Depth first, with a view's own text before its children's; an invisible or gone view
        // hides its whole subtree, and empty TextViews are left out, so a dialog's buttons appear
        // in layout order, e.g. "No" before "Yes".
        if (v.getVisibility() != View.VISIBLE)
            return all;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            all.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                all.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return all;
    }

    static List<String> texts(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    /**
     * Returns the first shown dialog that is still showing and contains the text, or null;
     * dismissed dialogs stay in Robolectric's list and are skipped by isShowing.
     */
    static AlertDialog dialogShowing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d).contains(text))
                return (AlertDialog) d;
        return null;
    }

    static void click(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        // AlertDialog buttons reach their listener and dismiss through messages on the main
        // looper, so without this idle neither would have happened when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the loop until the condition holds, within ms of looper time. */
    static void until(Callable<Boolean> condition, long ms) throws Exception {
        // The condition is checked before each 17 ms step, and the assert fails once t reaches ms;
        // with ms 2000, at most 118 steps (2006 ms) run before a still-false condition fails the
        // test.
        for (long t = 0; !condition.call(); t += 17) {
            assertTrue("not reached in " + ms + " ms", t < ms);
            AppDriver.run(17);
        }
    }

    @Test
    public void optionsApplyStoresForNextGameCancelAndBackDiscard() {
        MainActivity a = start();
        AppDriver.tap(a, AppDriver.menuButtons(a).get(OPTIONS));
        BaseScene options = shown(a);
        assertTrue(options instanceof OptionScene);
        assertTrue("slides in from the right", options.getPositionRef().a > 0);
        // 800 ms lets the slide end; open() waits the same span for every screen.
        AppDriver.run(800);
        assertEquals(0, options.getPositionRef().a, 0);

        OptionSpinner sound = get(options, "soundSpinner"), level = get(options, "difficultySpinner"),
                first = get(options, "firstMoveSpinner");
        OptionCell[] p1 = get(options, "player1Cells"), p2 = get(options, "player2Cells");
        assertEquals("images/option_value_on.png", shownValue(sound));
        assertEquals("images/option_value_normal.png", shownValue(level));
        assertEquals("images/option_value_1p.png", shownValue(first));
        assertTrue(p1[6].isSelected() && p2[9].isSelected());

        // One tap each moves sound from on to off, normal to hard and 1p to 2p, and selects player
        // 1's cell 2 and player 2's cell 0.
        AppDriver.tap(a, sound);
        AppDriver.tap(a, level);
        AppDriver.tap(a, first);
        AppDriver.tap(a, p1[2]);
        AppDriver.tap(a, p2[0]);
        assertEquals("images/option_value_off.png", shownValue(sound));
        assertEquals("images/option_value_hard.png", shownValue(level));
        assertEquals("images/option_value_2p.png", shownValue(first));
        AppDriver.tap(a, (f) get(options, "applyButton"));
        assertTrue(shown(a) instanceof MainMenuScene);
        SharedPreferences s = prefs("Settings");
        // Stored as sound off 0, hard 2, 2p 1, player 1's cell 2 as 2 and player 2's cell 0 as
        // 100: player 2's disk types carry an offset of 100.
        assertEquals(Arrays.asList(0, 2, 1, 2, 100), Arrays.asList(s.getInt("enable_sfx", -9), s.getInt("difficulty", -9),
                s.getInt("first_move_player", -9), s.getInt("player_1_disk_type", -9), s.getInt("player_2_disk_type", -9)));

        // Changes then Cancel, changes then back: nothing stored, the screen shows the stored values again.
        AppDriver.run(800);
        // The same scene object comes back, which is why the spinner and cell references taken
        // earlier still point at what is on screen.
        assertTrue(open(a, OPTIONS) == options);
        AppDriver.tap(a, level);
        AppDriver.tap(a, p1[7]);
        AppDriver.tap(a, (f) get(options, "cancelButton"));
        assertTrue(shown(a) instanceof MainMenuScene);
        AppDriver.run(800);
        open(a, OPTIONS);
        assertEquals("images/option_value_hard.png", shownValue(level));
        assertTrue(p1[2].isSelected() && !p1[7].isSelected());
        AppDriver.tap(a, sound);
        a.onBackPressed();
        AppDriver.run(100);
        assertTrue(shown(a) instanceof MainMenuScene);
        // The sound tap before back was discarded too: enable_sfx stays 0, while difficulty and
        // player 1's type keep 2.
        assertEquals(2, s.getInt("difficulty", -9));
        assertEquals(0, s.getInt("enable_sfx", -9));
        assertEquals(2, s.getInt("player_1_disk_type", -9));

        AppDriver.run(800);
        // Index 0 starts a single-player game, which reads the stored settings: difficulty 2,
        // first player 1 and disk types 2 and 100, with the offset kept.
        BaseScene game = open(a, 0);
        assertTrue(game instanceof SinglePlayerScene);
        assertEquals(2, (int) (Integer) get(game, "difficulty"));
        assertEquals(1, (int) (Integer) get(game, "firstPlayer"));
        assertEquals(2, ((PlayerPane) get(game, "player1Counter")).getDiskType());
        assertEquals(100, ((PlayerPane) get(game, "player2Counter")).getDiskType());
    }

    /**
     * Each step waits on the hand's visibility with until(), which advances the looper, so the
     * checks follow the tutorial's own timing; a step that takes over 2000 ms fails the test.
     */
    @Test
    public void helpShowsTextAndLoopsTheTutorialBackReturnsHome() throws Exception {
        MainActivity a = start();
        AppDriver.tap(a, AppDriver.menuButtons(a).get(HELP));
        final BaseScene help = shown(a);
        assertTrue(help instanceof HelpScene);
        // The help text must equal the help_desc string array, item for item and in order.
        assertEquals(Arrays.asList(a.getResources().getStringArray(com.quavatia.babara.R.array.help_desc)), texts(help));

        final TutorialBoard board = AppDriver.find(help, TutorialBoard.class).get(0);
        final BoardSquare[][] sq = get(board, "squares");
        final org.a.g.g hand = get(board, "hand");
        // Kept to check that the hand returns near its starting place, within 30, when the loop
        // restarts.
        final float handX = hand.getPositionRef().a;
        // The hand moves to (3,5) and places a disk there, flipping (3,2)..(3,4).
        until(() -> !hand.getVisible(), 2000);
        assertEquals(sq[3][5].getCenterPosition().a, hand.getPositionRef().a, 0.01);
        // The placed disk and the three it flips all end with type -1, and only the placed one is
        // expected to be new.
        assertEquals(-1, sq[3][5].getType());
        assertTrue(sq[3][5].isNew());
        for (int c = 2; c <= 4; c++)
            assertEquals(-1, sq[3][c].getType());
        // Asserted right after the hand hides, while the flip of (3,2) is still animating.
        assertTrue(sq[3][2].isInAnimation());
        // Reset, then the hand moves to (1,1), flipping the diagonal up to (4,4).
        until(() -> hand.getVisible(), 2000);
        assertEquals(0, sq[3][5].getType());
        assertEquals(1, sq[3][2].getType());
        until(() -> !hand.getVisible(), 2000);
        assertEquals(sq[1][1].getCenterPosition().b_3, hand.getPositionRef().b_3, 0.01);
        assertEquals(Arrays.asList(-1, -1, -1, -1, -1),
                Arrays.asList(sq[1][1].getType(), sq[2][2].getType(), sq[3][3].getType(), sq[4][4].getType(), sq[5][5].getType()));
        // And again from the start.
        until(() -> hand.getVisible(), 2000);
        assertEquals(0, sq[1][1].getType());
        assertEquals(handX, hand.getPositionRef().a, 30);
        // Waiting for (3,5) to turn -1 again proves that the loop restarts with its first move.
        until(() -> sq[3][5].getType() == -1, 2000);

        AppDriver.tap(a, (f) get(help, "backButton"));
        assertTrue(shown(a) instanceof MainMenuScene);
    }

    /**
     * BaseActivity's holyBibleMessage field is set by reflection, first to a two-line text and
     * then to null; the first round leaves by the back button, the second by the system back.
     */
    @Test
    public void aboutShowsTitleMessageAndBackButtonBackReturnsHome() throws Exception {
        MainActivity a = start();
        java.lang.reflect.Field message = com.quavatia.babara.multiplayer.BaseActivity.class.getDeclaredField("holyBibleMessage");
        message.setAccessible(true);
        for (String text : new String[] { "Be glad\nand rejoice", null }) {
            message.set(a, text);
            AppDriver.tap(a, AppDriver.menuButtons(a).get(ABOUT));
            BaseScene about = shown(a);
            assertTrue(about instanceof TitleScene);
            f back = get(about, "backButton");
            float[] from = AppDriver.screenPoint(back, 0, 0);
            AppDriver.run(800);
            float[] to = AppDriver.screenPoint(back, 0, 0);
            // The button's screen x falls over the 800 ms run, so it enters from the right.
            assertTrue("the back button slides in", to[0] < from[0]);
            f title = AppDriver.children(about).get(0);
            assertEquals("images/main_title.png", image(title));
            // A null message leaves no TextBlock text at all, so the expected list is empty.
            assertEquals(text == null ? Arrays.asList() : Arrays.asList(text), texts(about));
            assertTrue("the button sits under the title", to[1] > AppDriver.screenPoint(title, 0, 0)[1]);
            if (text != null)
                AppDriver.tap(a, back);
            else
                a.onBackPressed();
            assertTrue(shown(a) instanceof MainMenuScene);
            AppDriver.run(800);
        }
    }

    @Test
    public void shareOpensChooserWithAppNameTextAndStoreAddress() {
        MainActivity a = start();
        AppDriver.tap(a, AppDriver.menuButtons(a).get(SHARE));
        // getNextStartedActivity hands back the intent that the share tap started, here a chooser
        // wrapping a plain-text ACTION_SEND.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Reversi", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Reversi", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play Reversi with me! https://play.google.com/store/apps/details?id=com.quavatia.babara.reversi",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void firstStartNoticeOkRemembersFinishClosesBackAsksToExit() {
        // Launching without skipPermissionNotice shows the notice; Finish closes the app without
        // setting is_informed, so the notice comes back on the next launch, as the second launch
        // here proves.
        MainActivity a = AppDriver.launch().get();
        AlertDialog notice = dialogShowing("Permissions");
        assertNotNull(notice);
        assertEquals(Arrays.asList("Permissions", "Network access", "Used for ads, the app list and update notices.",
                "Network state", "Used to check whether the device is online.", "Keep awake",
                "Keeps the screen on during a game.", "Bluetooth", "Used to play against a nearby device.", "Finish", "OK"),
                texts(notice));
        click(notice, Dialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertFalse(prefs("Permission").getBoolean("is_informed", false));

        a = AppDriver.launch().get();
        notice = dialogShowing("Permissions");
        click(notice, Dialog.BUTTON_POSITIVE);
        assertFalse(notice.isShowing());
        assertFalse(a.isFinishing());
        assertTrue(prefs("Permission").getBoolean("is_informed", false));

        // Back on the main menu: the exit question; No keeps the app, Yes closes it.
        a.onBackPressed();
        AlertDialog exit = dialogShowing("Exit the app?");
        assertEquals(Arrays.asList("Reversi", "Exit the app?", "No", "Yes"), texts(exit));
        click(exit, Dialog.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing() || a.isFinishing());
        a.onBackPressed();
        // The same dialog object shows again on the second back, so the exit question is reused
        // rather than built anew.
        assertTrue(exit.isShowing());
        click(exit, Dialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}
