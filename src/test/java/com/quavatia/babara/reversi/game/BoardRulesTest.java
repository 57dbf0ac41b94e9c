/*
 * Checks the board model directly, with no activity running. Each test builds a board from text
 * rows with GameDriver.rows and makes moves with makeMove. It then reads legality and the disk,
 * empty, frontier and safe counts. Player 1 is -1 (X) and player 2 is 1 (O), as in the rows
 * helper. The last test sends one board through the stream form, the byte-array form and the copy
 * constructor, and expects the same squares and counts from each.
 */
package com.quavatia.babara.reversi.game;

import static com.quavatia.babara.reversi.game.GameDriver.assertBoard;
import static com.quavatia.babara.reversi.game.GameDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatia.babara.reversi.statistics.view.Board;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** The rules both games rest on: captures, passes, stable and frontier counts, saved and sent forms. */
public class BoardRulesTest {

    /**
     * Checks all seven counters at once. The empty count is not passed in but derived as 64 less
     * both disk counts, so every board here is read as a full 8 by 8 grid.
     */
    static void assertCounts(Board b, int p1, int p2, int p1Frontier, int p2Frontier, int p1Safe, int p2Safe) {
        assertEquals(p1, b.getPlayer1Count());
        assertEquals(p2, b.getPlayer2Count());
        assertEquals(64 - p1 - p2, b.getEmptyCount());
        assertEquals(p1Frontier, b.getPlayer1FrontierCount());
        assertEquals(p2Frontier, b.getPlayer2FrontierCount());
        assertEquals(p1Safe, b.getPlayer1SafeCount());
        assertEquals(p2Safe, b.getPlayer2SafeCount());
    }

    @Test
    public void capturesEveryBracketedLineAndNoOther() {
        Board b = rows(
                "........",
                ".X.X.X..",
                "..OOO...",
                ".XO.OX..",
                "..OOO...",
                ".X.X.X..",
                "........",
                "X.O..OOO");
        assertFalse("occupied", b.isValidMove(-1, 2, 2));
        assertFalse("run ends on an empty square", b.isValidMove(-1, 1, 2));
        assertFalse("run ends at the edge", b.isValidMove(-1, 7, 4));
        assertFalse("no run", b.isValidMove(-1, 7, 1));
        assertFalse("own disks only", b.isValidMove(1, 3, 3));
        // Only (3,3) brackets O disks for player 1, so exactly one square is legal.
        assertEquals(1, b.getValidMoveCount(-1));
        // Playing (3,3) brackets the O ring in all eight directions at once. That gives 9 X disks
        // plus the new one plus 8 flips, the 18 checked below, while the four O disks on row 7
        // stay.
        b.makeMove(-1, 3, 3);
        assertBoard(rows(
                "........",
                ".X.X.X..",
                "..XXX...",
                ".XXXXX..",
                "..XXX...",
                ".X.X.X..",
                "........",
                "X.O..OOO"), b);
        // The enclosed centre is no frontier; the corners and the edge run held by a corner are safe.
        assertCounts(b, 18, 4, 17, 4, 1, 3);
    }

    @Test
    public void passesAndTheEnd() {
        Board b = rows("XO......", "........", "........", "........", "........", "........", "........", "........");
        assertFalse("player 2 must pass", b.hasAnyValidMove(1));
        assertTrue(b.hasAnyValidMove(-1));
        // Playing (0,2) flips (0,1), leaving three X disks and no O, so neither side can move. All
        // three sit on the top edge running from the corner, hence three safe and three frontier.
        b.makeMove(-1, 0, 2);
        assertFalse(b.hasAnyValidMove(-1) || b.hasAnyValidMove(1));
        assertCounts(b, 3, 0, 3, 0, 3, 0);

        // Resetting yields the four-disk start, where no disk is safe and player 1 has four
        // openings.
        b.setForNewGame();
        assertTrue(b.isNewGame());
        assertCounts(b, 2, 2, 2, 2, 0, 0);
        assertEquals(4, b.getValidMoveCount(-1));
    }

    @Test
    public void stableDisksStayCountedAndFrontierFollowsEmptyNeighbours() {
        Board b = rows("OXXXXXXX", "XXXXXXX.", "...O....", "........", "........", "........", "........", "........");
        b.makeMove(-1, 1, 7);
        // The corner and the disks it cannot reach are safe; (1,0), (1,1) and (2,3) can still flip.
        assertCounts(b, 15, 2, 8, 1, 13, 1);
        // (3,3) brackets (2,3) against (1,3). The safe counts do not rise with the flip. Player
        // 2's frontier drops to 0 because the flipped disk was its only one with an empty
        // neighbour.
        b.makeMove(-1, 3, 3);
        assertEquals(-1, b.getSquareType(2, 3));
        assertCounts(b, 17, 1, 10, 0, 13, 1);
    }

    @Test
    public void theCopyAndBothSerialFormsKeepTheBoard() throws Exception {
        Board b = rows("XXXXXXXX", "XXXXXXX.", "...O....", "........", "........", "........", "........", "........");
        b.makeMove(-1, 1, 7);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        b.serialize(out);
        out.close();
        Board saved = new Board(false);
        saved.deserialize(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        // The byte form is written 12 bytes into a larger buffer and read back from the same
        // offset, so both sides must honour the offset rather than assume position 0.
        byte[] message = new byte[552];
        b.serialize(message, 12);
        Board sent = new Board(false);
        sent.deserialize(message, 12);

        for (Board copy : new Board[] { saved, sent, new Board(b) }) {
            assertBoard(b, copy);
            assertCounts(copy, b.getPlayer1Count(), b.getPlayer2Count(), 8, 1, 16, 0);
            // The stable flags travel too, and the next count starts from them.
            copy.makeMove(1, 2, 2);
            assertEquals(16, copy.getPlayer1SafeCount());
            assertEquals(0, copy.getPlayer2SafeCount());
        }
    }
}
