/*
 * Plays reversi against a computer opponent that picks moves with a depth-limited minimax search
 * with pruning. The human holds color -1 and the computer holds color 1. When the computer's turn
 * starts, the search runs on its own thread over the current board, and its chosen square is
 * applied through selectSquare. Difficulty sets the search depth and the weights of a board
 * evaluation; near the end of a game the depth rises so the search reaches the final position. An
 * unfinished game is saved on leaving and restored once at the next start.
 */
package com.quavatia.babara.reversi.game.modes;

import com.quavatia.babara.reversi.statistics.view.Board;
import com.quavatia.babara.reversi.statistics.view.StatisticsPanel;
import com.quavatia.babara.reversi.ui.TitleLayout;
import com.quavatia.babara.reversi.statistics.SavedDataStore;
import com.quavatia.babara.reversi.statistics.Triplet;

import java.util.Random;

public class SinglePlayerScene extends BaseReversiScene implements StatisticsPanel.StatisticsPanelListener, Runnable {

	/**
	 * Score for a decided final position. It sits 64 below the int limit, so adding a disc
	 * difference of up to 64 cannot overflow.
	 */
	private final int maxScore = Integer.MAX_VALUE - 64;
	private boolean restoredSave = false;
	private SavedDataStore saveStore = null;

	private int lookAheadDepth = 0;
	private int passWeight = 0;
	private int frontierWeight = 0;
	private int mobilityWeight = 0;
	private int safeWeight = 0;

	public SinglePlayerScene(ExitListener listener) {
		super(listener);
		// The field initializers reset what loadSettings set during super(); set them again.
		applyDifficulty();

		TitleLayout.setupMenuTitle(this, "button_single_player.png");

		player1Counter.showYouMark();

		statisticsPane.setYourType(-1);
		statisticsPane.update(super.statistics.getSinglePlay());
		statisticsPane.setListener(this);

		saveStore = new SavedDataStore(1);
		if (saveStore != null) {
			if (saveStore.hasSavedData() == true) {
				restoredSave = saveStore.load(this);
				saveStore.deleteSavedData();
			}
		}
	}

	/**
	 * Difficulties 0 to 3 get their own weights, and any other value gets the same weights as 1.
	 * Depth is 3 plus difficulty, so difficulty 2 searches 5 plies.
	 */
	private void applyDifficulty() {
		switch (difficulty) {
		case 0:
			passWeight = 2;
			frontierWeight = 1;
			mobilityWeight = 0;
			safeWeight = 3;
			break;
		case 1:
			passWeight = 3;
			frontierWeight = 1;
			mobilityWeight = 0;
			safeWeight = 5;
			break;
		case 2:
			passWeight = 7;
			frontierWeight = 2;
			mobilityWeight = 1;
			safeWeight = 10;
			break;
		case 3:
			passWeight = 35;
			frontierWeight = 10;
			mobilityWeight = 5;
			safeWeight = 50;
			break;
		default:
			passWeight = 3;
			frontierWeight = 1;
			mobilityWeight = 0;
			safeWeight = 5;
			break;
		}

		lookAheadDepth = 3 + difficulty;
	}

	private Move chooseMove(Board b) {
		// Starts at depth 1 with alpha at the int limit and beta at its negation.
		return minimax(b, currentTurn, 1, Integer.MAX_VALUE, -Integer.MAX_VALUE);
	}

	/**
	 * The computer (1) maximizes and the human (-1) minimizes scores built from player2 minus
	 * player1 discs. Here beta holds the maximizer's best so far and alpha holds the minimizer's.
	 * A ply returns early, clamped to the other side's bound, once a move passes that bound.
	 */
	private Move minimax(Board b, int player, int depth, int alpha, int beta) {
		Move bestMove = new Move(-1, -1);
		// Starts at the worst value for the mover, and the row check below keeps the first legal
		// move regardless.
		bestMove.score = -player * maxScore;
		int initialMobility = b.getValidMoveCount(player);

		Random rgen = new Random();
		// A random start rotates the scan, so among equally scored moves the one chosen varies;
		// ties keep the earlier scanned move.
		int initialRow = rgen.nextInt(8);
		int initialCol = rgen.nextInt(8);
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				int row = (initialRow + i) % 8;
				int col = (initialCol + j) % 8;
				if (b.isValidMove(player, row, col)) {
					Move move = new Move(row, col);
					Board tempBoard = new Board(b);
					tempBoard.makeMove(player, move.row, move.col);
					int countDiff = tempBoard.getPlayer2Count() - tempBoard.getPlayer1Count();

					boolean terminate = false;
					boolean hasAnyValidMove = false;
					int nextPlayer = -player;
					int passSign = 0;
					int opMobility = tempBoard.getValidMoveCount(nextPlayer);
					if (opMobility == 0) {
						// the opponent has to pass, so the same player moves again
						nextPlayer = -nextPlayer;
						// passSign marks which side gained the extra move, for the pass bonus.
						passSign = player;
						hasAnyValidMove = tempBoard.hasAnyValidMove(nextPlayer);
						if (hasAnyValidMove == false) {
							// Neither side can move, so the game ends with this move.
							terminate = true;
						}
					}

					// Options may lower the depth while the search runs on its thread, so a
					// deeper ply also ends here.
					if ( (terminate) || (depth >= lookAheadDepth) ) {
						if (terminate) {
							// A decided game outranks any evaluation. A computer win by 40 to 24
							// scores maxScore plus 16, a loss scores minus maxScore minus the
							// margin, and a draw scores 0.
							if (countDiff < 0) {
								move.score = countDiff - maxScore;
							} else {
								if (countDiff > 0) {
									move.score = countDiff + maxScore;
								} else {
									move.score = 0;
								}
							}
						} else {
							// Positive terms favor the computer: a pass bonus to the side that
							// keeps moving, fewer computer frontier discs, the mobility change
							// signed by the mover, more computer safe discs, plus the raw disc
							// difference.
							move.score = (passWeight * passSign)
									+ (frontierWeight * (tempBoard.getPlayer1FrontierCount() - tempBoard.getPlayer2FrontierCount()))
									+ (mobilityWeight * player * (initialMobility - opMobility))
									+ (safeWeight * (tempBoard.getPlayer2SafeCount() - tempBoard.getPlayer1SafeCount()))
									+ countDiff;
						}
					} else {
						move.score = minimax(tempBoard, nextPlayer, depth+1, alpha, beta).score;
						if (passSign != 0) {
							if ( org.a.m.b.a.abs(move.score) < maxScore ) {
								move.score += (passWeight * passSign);
							}
						}

						if (player == 1) {
							if (move.score > beta) {
								beta = move.score;
							}
						}

						if (player == -1) {
							if (move.score < alpha) {
								alpha = move.score;
							}
						}
					}

					// Cutoff: this move exceeds the bound passed down, so the rest of the ply is
					// skipped.
					if (player == 1) {
						if (move.score > alpha) {
							move.score = alpha;
							return move;
						}
					}

					if (player == -1) {
						if (move.score < beta) {
							move.score = beta;
							return move;
						}
					}

					if (bestMove.row < 0) {
						bestMove = move;
					} else {
						// Multiplying by player folds both sides into one comparison: larger wins
						// for 1, smaller for -1.
						if (player * move.score > player * bestMove.score) {
							bestMove = move;
						}
					}
				}
			}
		}

		return bestMove;
	}

	@Override
	protected int judgeWinner(int human, int computer) {
		return (human > computer) ?
				1 :
				((human < computer) ? 2 : 3);
	}

	@Override
	protected void updateScore(int human, int computer) {
		// Human win, draw and loss go to first, middle and last of the single-play tally, which is
		// then stored and shown.
		Triplet score = statistics.getSinglePlay();
		if (human > computer) {
			++score.first;
		} else {
			if (human < computer) {
				++score.last;
			} else {
				++score.middle;
			}
		}
		statistics.updateSinglePlay();
		statisticsPane.update(score);
	}

	@Override
	protected boolean canResume() {
		boolean ret = false;

        // True only once after a successful restore, so a later restart starts fresh.
        if (restoredSave == true) {
            restoredSave = false;
            ret = true;
        }

        return ret;
	}

	@Override
	protected void loadSettings() {
		applyDifficulty();
	}

	@Override
	protected boolean supportsUndoRedo() {
		return true;
	}

	@Override
	protected void onTurnStarted() {
		if (currentTurn != 1) {	// human's move
			state = STATE_PLAYER_TURN;
			super.showHints();
		} else {
			// computer's move
			state = STATE_WAITING;
			// Raised before the thread starts, so the search already uses the endgame depth.
			updateLookAheadDepth();
			// The search runs in run() on its own thread, off the UI thread, and the result comes
			// back through onComputerMoveCalculationCompleted.
			new Thread(this).start();
		}
	}

	@Override
	protected int getOptionFlags() {
		return 62;
	}

	@Override
	protected void onLeaveScene() {
		// Only a started, unfinished game is saved; the constructor restores it next time.
		if ( (isGameOver() == false) && (isFreshGame() == false) ) {
			if (saveStore != null) {
				saveStore.save(this);
			}
		}
	}

	@Override
	protected int getExitCode() {
		return 0;
	}

	@Override
	protected boolean hasStatistics() {
		return true;
	}

	public void onComputerMoveCalculationCompleted(Object sender, Object data) {
        if (data != null) {
            // data is the Move that chooseMove returned in run.
            Move move = (Move) data;
            super.selectSquare(move.row, move.col);
        }
	}

	@Override
	public void onStatisticsPanesResetButtonClick() {
		statistics.resetSinglePlay();
		statisticsPane.update(statistics.getSinglePlay());
	}

	@Override
	public void run() {
        runAction(org.a.a.c.c.action(this, "onComputerMoveCalculationCompleted", chooseMove(board)));
	}

	public void updateLookAheadDepth() {
		// From move 55 minus difficulty onward, the depth becomes the number of empty squares, so
		// the search plays to the end; difficulty 3 switches at move 52.
		if (moveCount >= (55 - difficulty) ) {
			lookAheadDepth = board.getEmptyCount();
		}
	}

	@Override
	protected void restartGame() {
		// Quitting a game in progress counts as a human loss.
		if ( (isGameOver() == false) && (isFreshGame() == false) ) {
			Triplet score = statistics.getSinglePlay();
			++score.last;
			statistics.updateSinglePlay();
			statisticsPane.update(score);
		}
		// The endgame may have raised the depth; the next game starts at the difficulty's depth.
		applyDifficulty();
		super.restartGame();
	}

	/**
	 * A candidate square and the score the search gave it. Row -1 means no legal move was found.
	 */
	private class Move {
		public int row = 0;
		public int col = 0;
		public int score = 0;

		private Move(int r, int c) {
			row = r;
			col = c;
			score = 0;
		}
	}

}
