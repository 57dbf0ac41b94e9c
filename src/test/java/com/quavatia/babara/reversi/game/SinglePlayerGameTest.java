/*
 * Plays the single-player scene through touches, checking each human move and the computer's reply
 * against a Board model kept beside the game. playRound is the shared step: it checks the hints,
 * taps one, waits for the computer, then finds and replays its answer on the model. Other tests
 * resume crafted endgames from save files and exercise undo, redo, New and the options pane. They
 * read the Statistics and Settings preferences and compare the computer's move with a full minimax
 * search in bestMargin.
 */
package com.quavatia.babara.reversi.game;

import static com.quavatia.babara.reversi.game.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quavatia.babara.reversi.AppDriver;
import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.game.modes.BaseReversiScene;
import com.quavatia.babara.reversi.game.modes.SinglePlayerScene;
import com.quavatia.babara.reversi.statistics.view.Board;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest {

    @After
    public void tearDown() {
        close();
    }

    /** Taps the first hinted square, waits for the computer's answer and checks it was legal. */
    static void playRound(MainActivity a) {
        // Copied before tapping so later checks use the position the human saw, not the live board
        // the game keeps changing.
        Board before = new Board(board(a));
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                assertEquals(before.isValidMove(-1, r, c), square(a, r, c).isHint());
        int[] h = hinted(a);
        Board expected = new Board(before);
        expected.makeMove(-1, h[0], h[1]);
        tapSquare(a, h[0], h[1]);
        // The wait ends when state is 2 and the human is to move again, or fails after 20 seconds.
        AppDriver.runUntil(() -> state(a) == 2 && turn(a) == -1, 20000);
        int[] answer = null;
        // The computer's square is one empty on the model after the human's move but filled on
        // screen. A single reply fills only one empty square, so the scan finds at most one; if
        // the computer passed, none is found and the next assertion fails.
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                if (expected.getSquareType(r, c) == 0 && board(a).getSquareType(r, c) != 0)
                    answer = new int[] { r, c };
        assertNotNull("the computer answered", answer);
        assertTrue("a legal answer", expected.isValidMove(1, answer[0], answer[1]));
        expected.makeMove(1, answer[0], answer[1]);
        assertBoard(expected, board(a));
        assertShown(a);
    }

    @Test
    public void playsAgainstTheComputerByTouch() {
        MainActivity a = open(0);
        assertTrue(game(a) instanceof SinglePlayerScene);
        assertTrue(board(a).isNewGame());
        assertEquals(-1, turn(a));
        assertShown(a);

        // A corner is never legal on the opening board, so the tap only shows the invalid mark and
        // the board stays at its start.
        tapSquare(a, 0, 0);
        assertTrue(GameDriver.<org.a.g.g>get(square(a, 0, 0), "invalidMark").getVisible());
        assertTrue(board(a).isNewGame());

        playRound(a);
        playRound(a);
        // Two rounds of two moves each add four disks to the starting four.
        assertEquals(8, board(a).getPlayer1Count() + board(a).getPlayer2Count());
    }
    @Test
    public void theComputerSearchesOffTheUiThread() throws Exception {
        MainActivity a = open(0);
        // Only the computer's search asks the game's board for a move count; this board notes who asks.
        final Set<Thread> searchers = ConcurrentHashMap.newKeySet();
        // Copies made with new Board(...) in playRound are plain boards, so the test's own checks
        // never reach this override; only calls on the scene's field are recorded.
        Board watched = new Board(board(a)) {
            @Override
            public int getValidMoveCount(int player) {
                searchers.add(Thread.currentThread());
                return super.getValidMoveCount(player);
            }
        };
        // getDeclaredField only sees fields declared on the named class, so the field is fetched
        // from BaseReversiScene.
        Field field = BaseReversiScene.class.getDeclaredField("board");
        field.setAccessible(true);
        field.set(game(a), watched);
        playRound(a);
        assertFalse(searchers.isEmpty());
        assertFalse("searched on the UI thread", searchers.contains(Looper.getMainLooper().getThread()));
    }

    @Test
    public void computerWinsTheEndgameAndTheStatisticsKeepIt() throws Exception {
        // Turn 1 makes the computer move first on this resumed endgame.
        writeSave("saved_data_single_play", 1, rows(
                "OXXXXXXX",
                "OXXXXXXX",
                "OXXOOOXX",
                "OOXOOXXX",
                "OXOOXOXX",
                "OOOOOXXX",
                "OOXXXO..",
                "OX.XXXX."));
        MainActivity a = open(0);
        // Resuming deletes the save file, so opening again would start a new game.
        assertFalse("resumed once", saveFile("saved_data_single_play").exists());
        AppDriver.runUntil(() -> state(a) == 2 || state(a) == 5, 20000);
        assertEquals("the only winning move", 1, square(a, 7, 2).getType());
        // Each pass plays the human's first hinted square and waits for the reply or game over. It
        // relies on a hint existing whenever the game is not over.
        while (state(a) != 5) {
            int[] h = hinted(a);
            tapSquare(a, h[0], h[1]);
            AppDriver.runUntil(() -> state(a) == 2 || state(a) == 5, 20000);
        }
        assertShown(a);
        assertTrue(board(a).getPlayer2Count() > board(a).getPlayer1Count());
        Object banner = get(game(a), "resultPopup");
        // The label at index 2 is the one the banner must show for this computer win.
        assertTrue(GameDriver.<org.a.g.g[]>get(banner, "labelSprites")[2].getVisible());
        // The loss is recorded at game end, before any panel is opened.
        assertEquals(1, prefs("Statistics").getInt("single_play_loses", 0));
        assertEquals(0, prefs("Statistics").getInt("single_play_wins", 0));

        Object panel = get(game(a), "statisticsPane");
        AppDriver.tap(a, (org.a.g.f) get(game(a), "menuButton"));
        assertTrue(((org.a.g.f) panel).getVisible());
        assertEquals("1", label(get(get(panel, "firstPane"), "loseLabel")));
        AppDriver.tap(a, (org.a.g.f) get(panel, "resetButton"));
        assertEquals(0, prefs("Statistics").getInt("single_play_loses", -1));
        assertEquals("0", label(get(get(panel, "firstPane"), "loseLabel")));
        // A tap on a board square hides the statistics panel again.
        AppDriver.tap(a, square(a, 0, 0));
        assertFalse(((org.a.g.f) panel).getVisible());

        // New after a finished game adds no loss and hides the result banner, unlike New in
        // mid-game.
        tapTool(a, 0);
        assertTrue(board(a).isNewGame());
        assertFalse(((org.a.g.f) banner).getVisible());
        assertEquals(0, prefs("Statistics").getInt("single_play_loses", -1));
    }
    /**
     * Tool indices are as in tapTool; reports whether that button is enabled.
     */
    static boolean enabled(MainActivity a, int tool) {
        return ((org.a.f.a) GameDriver.<Object[]>get(get(game(a), "toolbar"), "buttons")[tool]).isEnabled();
    }

    @Test
    public void undoRedoAndNewCountingAsLoss() {
        MainActivity a = open(0);
        // A fresh game has no history, so Undo and Redo both start disabled.
        assertFalse(enabled(a, 1) || enabled(a, 2));
        Board start = new Board(board(a));
        playRound(a);
        Board first = new Board(board(a));
        playRound(a);
        Board second = new Board(board(a));

        // One undo takes back a whole round, the human's move with the computer's answer, landing
        // on the board after the first round.
        tapTool(a, 1);
        assertBoard(first, board(a));
        assertTrue(enabled(a, 1) && enabled(a, 2));
        tapTool(a, 1);
        assertBoard(start, board(a));
        assertFalse(enabled(a, 1));
        assertEquals(-1, turn(a));
        assertShown(a);
        // Two redos replay both rounds; at the newest position Redo is disabled again.
        tapTool(a, 2);
        tapTool(a, 2);
        assertBoard(second, board(a));
        assertFalse(enabled(a, 2));
        assertShown(a);

        // New in mid-game counts a loss for the human, while pressing it again on the untouched
        // board adds none.
        tapTool(a, 0);
        assertTrue(board(a).isNewGame());
        assertEquals(1, prefs("Statistics").getInt("single_play_loses", 0));
        tapTool(a, 0);
        assertEquals("a fresh game is no loss", 1, prefs("Statistics").getInt("single_play_loses", 0));
    }

    @Test
    public void optionsApplyAndBackSavesForOneResume() {
        MainActivity a = open(0);
        // The depth starts at 4, and after this pane sets difficulty 2 it reads 5.
        assertEquals(4, (int) GameDriver.<Integer>get(game(a), "lookAheadDepth"));
        tapTool(a, 3);
        Object options = get(game(a), "optionsPane");
        assertTrue(((org.a.g.f) options).getVisible());
        // One tap on the spinner, one on the first player-1 disk cell, then Apply: Settings must
        // hold difficulty 2 and disk type 0, and the pane must close.
        AppDriver.tap(a, (org.a.g.f) get(options, "difficultySpinner"));
        AppDriver.tap(a, GameDriver.<org.a.g.f[]>get(options, "player1Cells")[0]);
        AppDriver.tap(a, (org.a.g.f) get(options, "applyButton"));
        AppDriver.run(500);
        assertFalse(((org.a.g.f) options).getVisible());
        assertEquals(2, prefs("Settings").getInt("difficulty", -1));
        assertEquals(0, prefs("Settings").getInt("player_1_disk_type", -1));
        assertEquals(5, (int) GameDriver.<Integer>get(game(a), "lookAheadDepth"));
        // The hint disk at (3,3) already uses the new disk type, so Apply restyles existing
        // squares as well.
        assertEquals(0, ((com.quavatia.babara.reversi.statistics.view.HintDisk) get(square(a, 3, 3), "diskView")).getPlayer1DiskType());

        playRound(a);
        Board saved = new Board(board(a));
        // Back returns to the main menu and writes the save. Tapping single player again reads it
        // once, deletes it, and restores the board with the human to move.
        a.onBackPressed();
        AppDriver.run(1500);
        assertTrue(AppDriver.shownLayer(a) instanceof com.quavatia.babara.reversi.menu.main.MainMenuScene);
        assertTrue(saveFile("saved_data_single_play").exists());
        tapMenu(a, 0);
        assertFalse(saveFile("saved_data_single_play").exists());
        assertBoard(saved, board(a));
        assertEquals(-1, turn(a));
        assertShown(a);
    }

    @Test
    public void aGameAfterNewSearchesAtTheDifficultysDepthAgain() throws Exception {
        // The save holds this board twice, as the current position and as an undo entry at move
        // 53.
        writeSave("saved_data_single_play", -1, rows(
                ".OOOOO.X", ".OXXXXX.", "OOXOXXXX", "OXOXXXXX", "OOXXXXXX", "O.XXXOOX", "..XXXXXX", ".OOOOOOO"), 53);
        MainActivity a = open(0);
        tapTool(a, 1); // undo to the saved move 53, so the endgame raises the depth
        while (state(a) != 5) {
            int[] h = hinted(a);
            tapSquare(a, h[0], h[1]);
            AppDriver.runUntil(() -> state(a) == 2 || state(a) == 5, 20000);
        }
        // New resets the scene; after one round the depth must be back to the easy value, not the
        // raised endgame one.
        tapTool(a, 0);
        assertTrue(board(a).isNewGame());
        playRound(a);
        assertEquals("easy searches 3 + 1 plies", 4, (int) GameDriver.<Integer>get(game(a), "lookAheadDepth"));
    }

    /** The final margin, the computer's disks less the human's, when both play best from here. */
    static int bestMargin(Board b, int player) {
        // null means no legal move has been seen yet, so the first legal move always sets best.
        Integer best = null;
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                if (b.isValidMove(player, r, c)) {
                    Board next = new Board(b);
                    next.makeMove(player, r, c);
                    int margin = bestMargin(next, -player);
                    // Multiplying by player makes the computer (1) keep the largest margin and the
                    // human (-1) the smallest.
                    if (best == null || player * margin > player * best)
                        best = margin;
                }
        if (best != null)
            return best;
        // With no move, the side passes if the other side can move. Otherwise the game is over and
        // the margin is scored; three X disks and no O, for example, give 0 - 3 = -3. The search
        // visits every line, so it is only practical with few empty squares.
        return b.hasAnyValidMove(-player) ? bestMargin(b, -player) : b.getPlayer2Count() - b.getPlayer1Count();
    }

    @Test
    public void computerPlaysABestMoveWhenItSearchesToTheEnd() throws Exception {
        // Extreme searches 3 + 3 plies, so these endgames with six empty squares are searched to the end.
        prefs("Settings").edit().putInt("difficulty", 3).commit();
        Board[] endgames = {
                rows("OX.X.OXO", "XXXXXXXO", "XXXXXOXO", "XOOXOOXO", "XOOOXXXO", "XXOOXXXO", "XOXOO.X.", "XXXXXX.."),
                rows("XOOOOOOO", "XOOOOOOO", "XOXOOOOO", "XXOOOOOO", "XOXOOOOO", "..OXOOOO", ".XXXOOO.", "X.OXO.XO") };
        // Launched without open because each pass below taps the menu itself.
        AppDriver.skipPermissionNotice();
        app = AppDriver.launch();
        MainActivity a = app.get();
        for (Board endgame : endgames) {
            // Each pass overwrites the save, including the one Back wrote at the end of the
            // previous pass; turn 1 lets the computer move first.
            writeSave("saved_data_single_play", 1, endgame);
            AppDriver.tap(a, AppDriver.menuButtons(a).get(0));
            // Fewer than six empty squares means the computer has placed its disk. The scene check
            // comes first so the board is never read from the menu layer.
            AppDriver.runUntil(() -> game(a) instanceof SinglePlayerScene && board(a).getEmptyCount() < 6, 20000);
            assertEquals("searched to the end", 6, (int) GameDriver.<Integer>get(game(a), "lookAheadDepth"));
            // Exactly one disk was added: the computer moved and the human has not.
            assertEquals(5, board(a).getEmptyCount());
            // The move is best when the resulting board, with the human to move, is worth the same
            // as the endgame with the computer to move.
            assertEquals(bestMargin(endgame, 1), bestMargin(board(a), -1));
            // Back returns to the menu so the next pass can open the game again.
            a.onBackPressed();
            AppDriver.run(1500);
        }
    }
}
