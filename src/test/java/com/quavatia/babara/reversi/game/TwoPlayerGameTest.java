/*
 * Plays the two-player scene by touch, where each side in turn taps its first hinted square and
 * the board is checked against a Board model. One test then leaves with Back and resumes from the
 * two-player save file. The other resumes a crafted board, plays it to game over and reads the
 * per-side statistics.
 */
package com.quavatia.babara.reversi.game;

import static com.quavatia.babara.reversi.game.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatia.babara.reversi.AppDriver;
import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.game.modes.TwoPlayerScene;
import com.quavatia.babara.reversi.statistics.view.Board;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwoPlayerGameTest {

    @After
    public void tearDown() {
        close();
    }

    @Test
    public void bothSidesPlayByTouchAndResumeAfterBack() {
        MainActivity a = open(1);
        assertTrue(game(a) instanceof TwoPlayerScene);
        for (int move = 0; move < 3; move++) {
            // Player 1 (-1) moves on even moves and player 2 (1) on odd ones; the hints must be
            // exactly that side's legal squares.
            int side = move % 2 == 0 ? -1 : 1;
            assertEquals(side, turn(a));
            assertShown(a);
            Board expected = new Board(board(a));
            for (int r = 0; r < 8; r++)
                for (int c = 0; c < 8; c++)
                    assertEquals(expected.isValidMove(side, r, c), square(a, r, c).isHint());
            int[] h = hinted(a);
            expected.makeMove(side, h[0], h[1]);
            tapSquare(a, h[0], h[1]);
            AppDriver.runUntil(() -> state(a) == 2, 20000);
            assertBoard(expected, board(a));
        }
        assertEquals(1, turn(a));
        assertShown(a);
        // Three moves on the four-disk start leave seven disks, with player 2 to move.
        assertEquals(7, board(a).getPlayer1Count() + board(a).getPlayer2Count());

        Board saved = new Board(board(a));
        a.onBackPressed();
        AppDriver.run(1500);
        // Only the two-player save is written; the single-player file stays absent.
        assertTrue(saveFile("saved_data_two_play").exists());
        assertFalse(saveFile("saved_data_single_play").exists());
        tapMenu(a, 1);
        assertFalse(saveFile("saved_data_two_play").exists());
        assertBoard(saved, board(a));
        assertEquals(1, turn(a));
        assertShown(a);
    }

    @Test
    public void gameOverCountsForEachSide() throws Exception {
        // X and O sit paired at the left end of rows 0 and 7, with player 1 to move.
        writeSave("saved_data_two_play", -1, rows("XO......", "........", "........", "........",
                "........", "........", "........", "XO......"));
        MainActivity a = open(1);
        // (0,2) flips (0,1). The lone O at (7,1) then brackets nothing, so player 2 passes and
        // player 1 moves again.
        tapSquare(a, 0, 2);
        AppDriver.run(1500);
        assertEquals("player 2 passes", -1, turn(a));
        assertShown(a);
        // (7,2) flips (7,1), leaving only X disks, so the game ends in state 5.
        tapSquare(a, 7, 2);
        AppDriver.run(1500);
        assertEquals(5, state(a));
        assertShown(a);
        assertTrue(GameDriver.<org.a.g.g[]>get(get(game(a), "resultPopup"), "labelSprites")[0].getVisible());
        // A player 1 win is stored as a win for side 1 and a loss for side 2, and the opposite
        // keys stay at 0.
        assertEquals(1, prefs("Statistics").getInt("two_play_1p_wins", 0));
        assertEquals(1, prefs("Statistics").getInt("two_play_2p_loses", 0));
        assertEquals(0, prefs("Statistics").getInt("two_play_1p_loses", 0) + prefs("Statistics").getInt("two_play_2p_wins", 0));
        // The panel's labels already show the new totals without the panel being opened.
        Object panel = get(game(a), "statisticsPane");
        assertEquals("1", label(get(get(panel, "firstPane"), "winLabel")));
        assertEquals("1", label(get(get(panel, "secondPane"), "loseLabel")));
    }
}
