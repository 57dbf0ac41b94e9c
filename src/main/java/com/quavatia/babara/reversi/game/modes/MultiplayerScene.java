/*
 * Runs a reversi match against a remote opponent over real-time messages, with the local player
 * holding the color passed to the constructor. Each local move is applied, then encoded with the
 * resulting board into moveBuffer and sent. Incoming move messages are checked, decoded into
 * remoteBoard and applied through executeMove. Restarts on either side are also sent as messages,
 * and each side keeps localScore and remoteScore as mirror images. A per-turn timer plays the
 * first legal square when the local player's time runs out.
 */
package com.quavatia.babara.reversi.game.modes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.R;
import com.quavatia.babara.reversi.dialog.AlertDialogHelper;
import com.quavatia.babara.reversi.statistics.view.AnimationTimer;
import com.quavatia.babara.reversi.statistics.view.Board;
import com.quavatia.babara.reversi.ui.TitleLayout;
import com.quavatia.babara.reversi.statistics.ByteMessageCodec;
import com.quavatia.babara.reversi.statistics.Triplet;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

public class MultiplayerScene extends BaseReversiScene implements AnimationTimer.TimerCallback {

	private MainActivity activity = null;
	/**
	 * One outgoing buffer, reused for both move and restart messages. Its length is also the
	 * minimum size an incoming move message must have.
	 */
	private byte[] moveBuffer = null;
	/**
	 * Scratch board that receives the opponent's board from each move message before it is handed
	 * to executeMove.
	 */
	private Board remoteBoard = null;

	/**
	 * Color -1 gets the mark on player1Counter and is listed first in the statistics pane; color 1
	 * gets the mark on player2Counter.
	 */
	private int localColor = -1;
	/**
	 * Wins go in first, draws in middle and losses in last, as updateScore fills them. remoteScore
	 * always changes opposite to localScore.
	 */
	private Triplet localScore = null;
	private Triplet remoteScore = null;

	private Dialog exitDialog = null;

	private AnimationTimer moveTimer = null;

	public MultiplayerScene(ExitListener listener, int color) {
		super(listener);

		TitleLayout.setupMenuTitle(this, "button_multiplayer.png");

		activity = (MainActivity) org.a.g.c.sharedDirector().getActivity();

		moveBuffer = new byte[552];
		remoteBoard = new Board(null);

		localColor = color;
		localScore = new Triplet();
		remoteScore = new Triplet();

		// Shown at the toolbar's center. It calls onLabelTimerTimesUp when a turn's time runs out.
		moveTimer = new AnimationTimer(this, toolbar.getCenterPosition());
		super.addChild(moveTimer, 2);
	}

	/**
	 * The visibility check skips redundant show and hide calls.
	 */
	private void updateYourMark() {
		if (localColor == -1) {
			if (player1Counter.isVisibleYourMark() == false) {
				player1Counter.showYouMark();
				player2Counter.hideYouMark();
			}
		} else {
			if (localColor == 1) {
				if (player2Counter.isVisibleYourMark() == false) {
					player2Counter.showYouMark();
					player1Counter.hideYouMark();
				}
			}
		}

		statisticsPane.setYourType(localColor);
	}

	/**
	 * Scans row by row from the top-left and plays the first legal square. Because this goes
	 * through selectSquare, the move is also sent to the opponent. If no square is legal, nothing
	 * happens.
	 */
	private void makeFirstValidMove() {
		for (int row = 0; row < 8; ++row) {
			for (int col = 0; col < 8; ++col) {
				if (board.isValidMove(currentTurn, row, col)) {
					selectSquare(row, col);
					return;
				}
			}
		}
	}

	/**
	 * The opponent restarted mid-game and counts that as their loss, so the local side records a
	 * win to keep both tallies in step. A finished or untouched game changes no score.
	 */
	private void handleRemoteRestart() {
		if ( (isGameOver() == false) && (isFreshGame() == false) ) {
			++localScore.first;
			++remoteScore.last;
	        if (localColor == -1) {
	            statisticsPane.update(localScore, remoteScore);
	        } else {
	            statisticsPane.update(remoteScore, localScore);
	        }
		}
		super.restartGame();
	}

	@Override
	protected int judgeWinner(int p1Count, int p2Count) {
		int winner;

		if (p1Count > p2Count) {
			winner = (localColor == -1) ? 1 : 2;
		} else {
			if (p1Count < p2Count) {
				winner = (localColor == 1) ? 1 : 2;
			} else {
				winner = 3;
			}
		}

		return winner;
	}

	@Override
	protected void updateScore(int p1Count, int p2Count) {
		// Counts are for player1 (color -1) and player2 (color 1). The result is credited to
		// whichever color the local player holds, and the pane always takes player1's triplet
		// first.
		if (p1Count > p2Count) {
			if (localColor == -1) {
				++localScore.first;
				++remoteScore.last;
			} else {
				++localScore.last;
				++remoteScore.first;
			}
		} else {
			if (p1Count < p2Count) {
				if (localColor == 1) {
					++localScore.first;
					++remoteScore.last;
				} else {
					++localScore.last;
					++remoteScore.first;
				}
			} else {
				++localScore.middle;
				++remoteScore.middle;
			}
		}

		if (localColor == -1) {
			statisticsPane.update(localScore, remoteScore);
		} else {
			statisticsPane.update(remoteScore, localScore);
		}
	}

	@Override
	protected boolean canResume() {
		return false;
	}

	@Override
	protected void loadSettings() {
	}

	@Override
	protected void selectSquare(int row, int col) {
		// Paused so the timer cannot expire during this move; onTurnStarted starts it again for
		// the next turn.
		moveTimer.pause();

		super.selectSquare(row, col);

		// Built after super.selectSquare so the message carries the board as it stands after this
		// move.
		ByteMessageCodec.buildMovingDataMessage(moveBuffer, row, col, board);
		activity.sendRealTimeMessage(moveBuffer);
	}

	@Override
	protected boolean supportsUndoRedo() {
		return false;
	}

	@Override
	protected void onTurnStarted() {
		// Only the local color gets input and hints. During the opponent's turn the timer still
		// runs, but onLabelTimerTimesUp ignores it.
		if (currentTurn == localColor) {
			// player's move
			state = STATE_PLAYER_TURN;
			super.showHints();
		}

		moveTimer.start();
	}

	/**
	 * Calls the base onBackPressed directly, so the scene is left without the confirmation dialog
	 * shown below.
	 */
	public void exitGame() {
        if (statisticsPane.getVisible()) {
        	statisticsPane.hide();
        }
		super.onBackPressed();
	}

	@Override
	protected int getOptionFlags() {
		return 50;
	}

	@Override
	protected void onLeaveScene() {
	}

	@Override
	protected int getExitCode() {
		return 1;
	}

	@Override
	protected boolean hasStatistics() {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		if ( (optionsPane != null) && (optionsPane.getVisible()) ) {
			optionsPane.setVisible(false);
		} else {
			if (statisticsPane.getVisible()) {
				statisticsPane.hide();
				super.setFadeVisible(false);
			} else {
				if (exitDialog == null) {
					AlertDialog.Builder dialogBuilder = AlertDialogHelper.createAlertDialogBuilder(null, 2);
					if (dialogBuilder != null) {
						dialogBuilder.setMessage(R.string.msg_exit_game);
						dialogBuilder.setPositiveButton(R.string.babaralib_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
						        if (exitListener != null) {
						        	exitListener.onReversiSceneExitGame(getExitCode());
						        }
							}
						});
						dialogBuilder.setNegativeButton(R.string.babaralib_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						exitDialog = dialogBuilder.create();
					}
				}
				if (exitDialog != null) {
					exitDialog.show();
				}
			}
		}
		return true;
	}

	@Override
	public void onExit() {
		// A dialog still on screen is dismissed so it does not outlive the scene.
		if (exitDialog != null) {
			if (exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
		}

		super.onExit();
		activity = null;
	}

	@Override
	public void onLabelTimerTimesUp() {
		if ( (isGameOver() == false) && (currentTurn == localColor) ) {
			makeFirstValidMove();
		}
	}

	public void onRealTimeMessageReceived(RealTimeMessage rtm) {
		byte[] buf = rtm.getMessageData();

		// A message shorter than one int has no kind and is ignored.
		if ( (buf != null) && (buf.length >= 4) ) {
			int index = 0;
			int kind = ByteMessageCodec.readBytesToInt(buf, index);
			if (kind == ByteMessageCodec.MESSAGE_ID_MOVING_DATA) {
				// Layout: kind, row and col as 4-byte ints at offsets 0, 4 and 8, then the board
				// from offset 12. Anything shorter than the outgoing buffer is dropped.
				if (buf.length < moveBuffer.length) {
					return;
				}
				index += 4;
				int row = ByteMessageCodec.readBytesToInt(buf, index);
				index += 4;
				int col = ByteMessageCodec.readBytesToInt(buf, index);
				index += 4;
				// Off-board coordinates are rejected before the board is read, so such a message
				// never reaches executeMove.
				if ( (row < 0) || (row >= 8) || (col < 0) || (col >= 8) ) {
					return;
				}
				remoteBoard.deserialize(buf, index);

				super.executeMove(row, col, remoteBoard);
			} else {
				if (kind == ByteMessageCodec.MESSAGE_ID_RESTART_DATA) {
					handleRemoteRestart();
				}
			}
		}
	}

	@Override
	protected int getFirstMovePlayer() {
		return -1;
	}

	@Override
	protected void resumeOrStart() {
		// New stays disabled during a match until showGameOver enables it again.
		updateYourMark();
		toolbar.enableNewButton(false);
		super.resumeOrStart();
	}

	@Override
	protected void restartGame() {
		// A local restart mid-game counts as a local loss. The remote side counts it as a win in
		// handleRemoteRestart.
		if ( (isGameOver() == false) && (isFreshGame() == false) ) {
			++localScore.last;
			++remoteScore.first;
	        if (localColor == -1) {
	            statisticsPane.update(localScore, remoteScore);
	        } else {
	            statisticsPane.update(remoteScore, localScore);
	        }
	    }

		super.restartGame();

		// Sent after the local restart; the receiver runs handleRemoteRestart and records the win.
		ByteMessageCodec.buildRestartingDataMessage(moveBuffer);
		activity.sendRealTimeMessage(moveBuffer);
	}

	@Override
	protected void showGameOver() {
		super.showGameOver();
		toolbar.enableNewButton(true);
		moveTimer.stop();
	}

}
