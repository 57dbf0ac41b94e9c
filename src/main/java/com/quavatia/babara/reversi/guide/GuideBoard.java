/*
 * Base class for a scripted demo board. setupBoard builds the model and a 7 by 7 grid of square
 * views plus a hand view. placeDisk applies a move and animates each square whose type changed,
 * and resetSquares restores the starting array. After a move that changes any square, placeDisk
 * runs checkAction, built with the name onAnimationCheckingCompletion, and that method calls the
 * subclass hook onAnimationsFinished once no square is still animating. Subclasses must call
 * setupBoard before the other methods here, because board, squares and hand stay null until then.
 */
package com.quavatia.babara.reversi.guide;

import com.quavatia.babara.reversi.statistics.view.PartialBoard;
import com.quavatia.babara.reversi.statistics.view.BoardSquare;
import com.quavatia.babara.reversi.statistics.BoardLayout;
import com.quavatia.babara.reversi.statistics.Settings;
import com.quavatia.babara.reversi.statistics.SoundManager;

import org.a.a.a.c;
import org.a.a.c.a;
import org.a.a.d.b;
import org.a.a.d.i;
import org.a.g.f;
import org.a.g.g;

// tutorial board
public abstract class GuideBoard extends f {

	protected final int stateEmpty = 0;
	protected final int stateBlack = 1;
	protected final int stateWhite = 2;
	protected final int stateCount = stateWhite;

	// model
	protected PartialBoard board;
	/**
	 * Snapshot of board taken just before each move, so placeDisk can tell which squares the move
	 * changed.
	 */
	protected PartialBoard previousBoard;

	// views
	protected BoardSquare[][] squares;
	protected g hand;
	protected BoardSquare lastPlacedSquare;
	protected c checkAction;
	protected int[] boardState;

	public GuideBoard() {
		super();

		this.board = null;
		this.previousBoard = null;
		squares = null;
		hand = null;
		lastPlacedSquare = null;
		checkAction = null;
		boardState = null;

		BoardLayout layout = BoardLayout.getInstance();
		super.setContentSize(layout.getBoardWidth() - layout.getSquareWidth(),
				layout.getBoardHeight() - layout.getSquareHeight());

		// Built once and reused by every placeDisk call; onAnimationCheckingCompletion stops it
		// again.
		checkAction = c.action(i.actions(b
				.action(0.5f), a.action(this, "onAnimationCheckingCompletion")));

		previousBoard = new PartialBoard();
	}

	@Override
	public void onEnter() {
		super.onEnter();
	}

	public abstract void startGuide();

	protected abstract void onAnimationsFinished();

	protected void placeDisk(int x, int y) {
		// The copy must come before makeMove, or both boards would match and no changed square
		// would be found.
		previousBoard.copy(board);
		board.makeMove(-1, x, y);

		int diskChangeCount = 0;
		for (int j = 0; j < 7; j++) {
			for (int i = 0; i < 7; i++) {
				// Squares are indexed [x][y]; the placed square is handled on its own here, so it
				// never counts toward diskChangeCount.
				if (j == x && i == y) {
					squares[j][i].setNew(true);
					squares[j][i].setType(-1);
					lastPlacedSquare = squares[j][i];
					SoundManager.getInstance().playDisk(
							lastPlacedSquare.getType());
				} else if (board.getSquareType(j, i) != previousBoard
						.getSquareType(j, i)) {
					squares[j][i].runChangingAnimation();
					diskChangeCount++;
					// Caps the change sound at the first two changed squares, so five changed
					// squares still give two sounds.
					if (diskChangeCount <= 2) {
						SoundManager.getInstance().playDiskChange();
					}
				}
			}
		}

		// With no changed square the check is never started, so onAnimationsFinished is not
		// reached from this move.
		if (diskChangeCount > 0) {
			super.runAction(checkAction);
		}
	}

	protected void setupBoard(int[] currentBoard) {
		// Keeps the caller's array itself for resetSquares to reload.
		boardState = currentBoard;

		Settings setting = Settings.getInstance();

		final float height = super.getContentSizeRef().b;
		final int p1 = setting.getPlayer1DiskType();
		final int p2 = setting.getPlayer2DiskType();

		board = new PartialBoard();
		board.init(currentBoard);

		squares = new BoardSquare[7][7];
		for (int j = 0; j < 7; j++) {
			for (int i = 0; i < 7; i++) {
				squares[j][i] = new BoardSquare(j, i, 0, height);
				squares[j][i].loadDisk(p1, p2);
				squares[j][i].init(board.getSquareType(j, i));
				super.addChild(squares[j][i], 0);
			}
		}

		hand = g.sprite("images/help_hand.png");
		hand.setAnchorPoint(0.5f, 0.5f);
		centerHand();
		super.addChild(hand, 2);
	}

	protected void resetSquares() {
		// Reloads the model from the array given to setupBoard, undoing every placeDisk since
		// then, and then resyncs each view from it.
		board.init(boardState);
		for (int j = 0; j < 7; j++) {
			for (int i = 0; i < 7; i++) {
				squares[j][i].init(board.getSquareType(j, i));
			}
		}
	}

	protected void centerHand() {
		hand.setPosition(super.getContentSizeRef().a / 2, super
				.getContentSizeRef().b / 2);
	}

	public void onAnimationCheckingCompletion() {
		boolean isInAnimation = false;
		for (int j = 0; j < 7; j++) {
			for (int i = 0; i < 7; i++) {
				if (squares[j][i].isInAnimation()) {
					isInAnimation = true;
					// Leaves only the inner loop, but once the flag is true it stays true.
					break;
				}
			}
		}

		if (!isInAnimation) {
			super.stopAction(checkAction);

			onAnimationsFinished();
		}
	}
}
