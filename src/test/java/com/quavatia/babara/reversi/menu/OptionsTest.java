/*
 * Checks the rules behind the options screen: how values stored in the "Settings" preferences map
 * to spinner images and selected cells, how spinners cycle and wrap, and what Apply writes back.
 * Preferences are seeded before start() so the screen opens on them, and Settings is purged first
 * so the singleton keeps no values from another test.
 */
package com.quavatia.babara.reversi.menu;

import static com.quavatia.babara.reversi.menu.MenuJobsTest.get;
import static com.quavatia.babara.reversi.menu.MenuJobsTest.image;
import static com.quavatia.babara.reversi.menu.MenuJobsTest.open;
import static com.quavatia.babara.reversi.menu.MenuJobsTest.prefs;
import static com.quavatia.babara.reversi.menu.MenuJobsTest.shownValue;
import static com.quavatia.babara.reversi.menu.MenuJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.quavatia.babara.reversi.AppDriver;
import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.menu.main.MainMenuScene;
import com.quavatia.babara.reversi.options.OptionCell;
import com.quavatia.babara.reversi.options.OptionScene;
import com.quavatia.babara.reversi.options.OptionSpinner;
import com.quavatia.babara.reversi.statistics.Settings;
import com.quavatia.babara.scene.BaseScene;

import java.util.Arrays;

import org.a.g.f;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the options screen: stored settings, spinner cycling, cell selection, the press on Apply. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Before
    public void freshSettings() {
        Settings.purgeInstance();
    }

    /**
     * A selected cell must agree in three places: isSelected, the selected background image and a
     * visible check sprite; an unselected one shows none of them.
     */
    static void assertCell(OptionCell cell, boolean selected) {
        assertEquals(selected, cell.isSelected());
        assertEquals(selected ? "images/option_cell_selected.png" : "images/option_cell_bg.png", image(cell));
        assertEquals(selected, ((f) get(cell, "checkSprite")).getVisible());
    }

    @Test
    public void storedValuesShowAndSurviveApplyOldPlayer2TypesGetTheOffset() {
        // Player 1's type matches no cell (so Apply passes -10 for it); player 2's is stored without the offset.
        SharedPreferences s = prefs("Settings");
        // commit writes synchronously, so the values are stored before the app launches and reads
        // them.
        s.edit().putInt("enable_sfx", 0).putInt("difficulty", 3).putInt("first_move_player", 1)
                .putInt("player_1_disk_type", 50).putInt("player_2_disk_type", 3).commit();
        MainActivity a = start();
        BaseScene options = open(a, MenuJobsTest.OPTIONS);
        assertEquals("images/option_value_off.png", shownValue((OptionSpinner) get(options, "soundSpinner")));
        assertEquals("images/option_value_extreme.png", shownValue((OptionSpinner) get(options, "difficultySpinner")));
        assertEquals("images/option_value_2p.png", shownValue((OptionSpinner) get(options, "firstMoveSpinner")));
        OptionCell[] p1 = get(options, "player1Cells"), p2 = get(options, "player2Cells");
        // 50 matches none of player 1's ten cells, so none is selected; player 2's stored 3
        // selects cell 3 although it lacks the 100 offset.
        for (int i = 0; i < 10; i++) {
            assertCell(p1[i], false);
            assertCell(p2[i], i == 3);
        }

        AppDriver.tap(a, (f) get(options, "applyButton"));
        assertTrue(AppDriver.shownLayer(a) instanceof MainMenuScene);
        // Apply keeps player 1's 50 and rewrites player 2's 3 as cell 3 plus the 100 offset, 103;
        // the Settings singleton holds the same values.
        assertEquals(Arrays.asList(0, 3, 1, 50, 103), Arrays.asList(s.getInt("enable_sfx", -9), s.getInt("difficulty", -9),
                s.getInt("first_move_player", -9), s.getInt("player_1_disk_type", -9), s.getInt("player_2_disk_type", -9)));
        assertEquals(50, Settings.getInstance().getPlayer1DiskType());
        assertEquals(103, Settings.getInstance().getPlayer2DiskType());
    }

    @Test
    public void spinnersWrapCellsSelectOneInTheirRowPressDraggedOffApplyDoesNothing() {
        MainActivity a = start();
        BaseScene options = open(a, MenuJobsTest.OPTIONS);
        OptionSpinner level = get(options, "difficultySpinner"), first = get(options, "firstMoveSpinner");
        // From the default normal, seven taps run hard, extreme, then wrap to easy and go round
        // again, ending on easy.
        String[] levels = { "hard", "extreme", "easy", "normal", "hard", "extreme", "easy" };
        for (String name : levels) {
            AppDriver.tap(a, level);
            assertEquals("images/option_value_" + name + ".png", shownValue(level));
        }
        // The label's left end is part of the spinner too.
        float[] labelEnd = AppDriver.screenPoint((f) get(level, "labelSprite"), 2, 25);
        // A down and an up at the same point make a tap; here it lands on the label and still
        // advances easy to normal, value 1.
        AppDriver.touch(a, MotionEvent.ACTION_DOWN, labelEnd[0], labelEnd[1]);
        AppDriver.touch(a, MotionEvent.ACTION_UP, labelEnd[0], labelEnd[1]);
        assertEquals("images/option_value_normal.png", shownValue(level));
        assertEquals(1, level.getValue());
        // Two taps go to 2p and back to 1p, whose value is -1.
        AppDriver.tap(a, first);
        AppDriver.tap(a, first);
        assertEquals("images/option_value_1p.png", shownValue(first));
        assertEquals(-1, first.getValue());

        OptionCell[] p1 = get(options, "player1Cells"), p2 = get(options, "player2Cells");
        // A second tap on the selected cell keeps it selected rather than clearing it, and player
        // 2's row keeps its default cell 9.
        AppDriver.tap(a, p1[8]);
        AppDriver.tap(a, p1[8]);
        for (int i = 0; i < 10; i++) {
            assertCell(p1[i], i == 8);
            assertCell(p2[i], i == 9);
        }
        // A touch in the gap between two cells changes nothing.
        float[] gap = AppDriver.screenPoint(p1[0], p1[0].getContentSizeRef().a + 1.5f, 10);
        AppDriver.touch(a, MotionEvent.ACTION_DOWN, gap[0], gap[1]);
        AppDriver.touch(a, MotionEvent.ACTION_UP, gap[0], gap[1]);
        assertCell(p1[8], true);
        assertCell(p1[0], false);

        // A press on Apply that slides off it neither applies nor stays pressed.
        f apply = get(options, "applyButton"), pressedImage = AppDriver.children(apply).get(1);
        float[] on = AppDriver.screenPoint(apply, 5, 5), off = AppDriver.screenPoint(apply, apply.getContentSizeRef().a + 20, 5);
        AppDriver.touch(a, MotionEvent.ACTION_DOWN, on[0], on[1]);
        assertTrue(pressedImage.getVisible());
        AppDriver.touch(a, MotionEvent.ACTION_MOVE, off[0], off[1]);
        AppDriver.touch(a, MotionEvent.ACTION_UP, off[0], off[1]);
        AppDriver.run(100);
        assertFalse(pressedImage.getVisible());
        assertTrue(AppDriver.shownLayer(a) == options);
        // No Apply has run in this test, so the key is still absent.
        assertFalse(prefs("Settings").contains("difficulty"));

        AppDriver.tap(a, apply);
        // Apply stores the current choices: normal as 1, 1p as -1, player 1's cell 8 as 8 and
        // player 2's cell 9 as 109.
        assertEquals(1, prefs("Settings").getInt("difficulty", -9));
        assertEquals(-1, prefs("Settings").getInt("first_move_player", -9));
        assertEquals(8, prefs("Settings").getInt("player_1_disk_type", -9));
        assertEquals(109, prefs("Settings").getInt("player_2_disk_type", -9));
    }
}
