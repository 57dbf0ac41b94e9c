/*
 * Drives the app under Robolectric for the game tests. It launches the main activity and taps a
 * main-menu button to open a game scene. It then reads the scene's private fields (board, turn,
 * state, squares, panes) by reflection through AppDriver.field. The launched controller is kept in
 * the static app so close can tear it down after each test. It also builds Board objects from text
 * rows through the byte-array form, writes save files in the layout the scenes resume from, and
 * compares boards with on-screen squares.
 */
package com.quavatia.babara.reversi.game;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatia.babara.reversi.AppDriver;
import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.statistics.ByteMessageCodec;
import com.quavatia.babara.reversi.statistics.view.Board;
import com.quavatia.babara.reversi.statistics.view.BoardSquare;
import com.quavatia.babara.reversi.statistics.view.PlayerPane;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the games from the main menu and reads what the player sees on the board. */
final class GameDriver {
    /**
     * Set by open and by tests that launch directly; close clears it so a later test never reaches
     * a destroyed activity.
     */
    static ActivityController<MainActivity> app;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Starts the app and taps main-menu button 0 (single player) or 1 (two players). */
    static MainActivity open(int button) {
        AppDriver.skipPermissionNotice();
        app = AppDriver.launch();
        tapMenu(app.get(), button);
        return app.get();
    }

    static void tapMenu(MainActivity a, int button) {
        AppDriver.tap(a, AppDriver.menuButtons(a).get(button));
        // The fixed 1500 ms run lets the switch to the new scene settle before callers read the
        // shown layer.
        AppDriver.run(1500);
    }

    /** Ends the activity so the engine and the settings singletons start afresh in the next test. */
    static void close() {
        if (app != null)
            app.pause().stop().destroy();
        app = null;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String field) {
        // Unchecked cast: a wrong type argument only surfaces as a ClassCastException where the
        // caller uses the value.
        return (T) AppDriver.field(target, field);
    }

    static Object game(MainActivity a) {
        return AppDriver.shownLayer(a);
    }

    static Board board(MainActivity a) {
        return get(game(a), "board");
    }

    static int turn(MainActivity a) {
        return GameDriver.<Integer>get(game(a), "currentTurn");
    }

    static int state(MainActivity a) {
        return GameDriver.<Integer>get(game(a), "state");
    }

    static BoardSquare square(MainActivity a, int r, int c) {
        return GameDriver.<BoardSquare[][]>get(game(a), "squares")[r][c];
    }

    static void tapSquare(MainActivity a, int r, int c) {
        AppDriver.tap(a, square(a, r, c));
    }

    /** Toolbar button: 0 New, 1 Undo, 2 Redo, 3 Options. */
    static void tapTool(MainActivity a, int i) {
        // The buttons array is indexed in the order given above. The 1500 ms run after the tap
        // gives New, Undo or Redo time to update the board and squares.
        Object[] buttons = get(get(game(a), "toolbar"), "buttons");
        AppDriver.tap(a, (org.a.g.f) buttons[i]);
        AppDriver.run(1500);
    }

    /** The first square (row by row) that shows a hint, or null. */
    static int[] hinted(MainActivity a) {
        // Row-major scan, so with several hints the lowest row wins, then the lowest column.
        // Callers that index the result rely on some square being hinted.
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                if (square(a, r, c).isHint())
                    return new int[] { r, c };
        return null;
    }

    static String label(Object node) {
        return get(node, "string");
    }

    /** Squares, pane counts and the lit pane agree with the game's board and turn. */
    static void assertShown(MainActivity a) {
        Board b = board(a);
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                assertEquals("square " + r + "," + c, b.getSquareType(r, c), square(a, r, c).getType());
        PlayerPane p1 = get(game(a), "player1Counter"), p2 = get(game(a), "player2Counter");
        // Pane counts are compared as strings, so the labels must show the plain decimal number.
        assertEquals(String.valueOf(b.getPlayer1Count()), label(get(p1, "countLabel")));
        assertEquals(String.valueOf(b.getPlayer2Count()), label(get(p2, "countLabel")));
        assertEquals(64, b.getPlayer1Count() + b.getPlayer2Count() + b.getEmptyCount());
        // Highlights are checked only outside state 5, the state the tests wait for at game end.
        // Otherwise exactly the pane of the side to move must be lit.
        if (state(a) != 5) {
            assertEquals(turn(a) == -1, GameDriver.<org.a.g.g>get(p1, "highlight").getVisible());
            assertEquals(turn(a) == 1, GameDriver.<org.a.g.g>get(p2, "highlight").getVisible());
        }
    }

    /** A board from rows of 'X' (player 1, -1), 'O' (player 2, 1) and '.', with its disk counts. */
    static Board rows(String... rows) {
        byte[] bytes = new byte[532];
        int at = 0, p1 = 0, p2 = 0;
        // Each square becomes two ints in row-major order, its type and then a 0, followed by the
        // player 1, player 2 and empty counts. The strings must hold 64 characters in total, or
        // the counts land at the wrong offset. For example, "XO......" plus seven empty rows gives
        // counts 1, 1 and 62, and any character other than X or O is an empty square.
        for (String row : rows)
            for (char ch : row.toCharArray()) {
                int type = ch == 'X' ? -1 : ch == 'O' ? 1 : 0;
                p1 += type == -1 ? 1 : 0;
                p2 += type == 1 ? 1 : 0;
                at = ByteMessageCodec.writeIntToBytes(bytes, at, type);
                at = ByteMessageCodec.writeIntToBytes(bytes, at, 0);
            }
        at = ByteMessageCodec.writeIntToBytes(bytes, at, p1);
        at = ByteMessageCodec.writeIntToBytes(bytes, at, p2);
        ByteMessageCodec.writeIntToBytes(bytes, at, 64 - p1 - p2);
        // The board made here is then entirely set from the bytes read at offset 0.
        Board b = new Board(false);
        b.deserialize(bytes, 0);
        return b;
    }

    static File saveFile(String name) {
        // Tests check this same file after Back to see whether a scene saved or consumed its game.
        return new File(context().getCacheDir(), name);
    }

    /** Writes a saved game as the scenes save it: version, state, turn, board, empty histories. */
    static void writeSave(String name, int turn, Board b) throws Exception {
        writeSave(name, turn, b, 0);
    }

    /** The same, with the board also as one undo entry at move undoMoveCount when that is above 0. */
    static void writeSave(String name, int turn, Board b, int undoMoveCount) throws Exception {
        // The field order must match what the scene reads on resume. It is 1, 2, the side to move,
        // the board, the undo history, then a closing 0 for the second, always empty, history.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saveFile(name)));
        out.writeInt(1);
        out.writeInt(2);
        out.writeInt(turn);
        b.serialize(out);
        out.writeInt(undoMoveCount > 0 ? 1 : 0);
        // An undo entry repeats the turn, then gives the move count and the board, so undoing
        // returns to this same position marked as move undoMoveCount.
        if (undoMoveCount > 0) {
            out.writeInt(turn);
            out.writeInt(undoMoveCount);
            b.serialize(out);
        }
        out.writeInt(0);
        out.close();
    }

    static void assertBoard(Board expected, Board actual) {
        // Only square types are compared; counts and safe flags are left to callers.
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                assertEquals("square " + r + "," + c, expected.getSquareType(r, c), actual.getSquareType(r, c));
    }
}
