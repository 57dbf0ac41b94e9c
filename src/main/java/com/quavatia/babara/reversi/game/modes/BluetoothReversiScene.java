/*
 * Plays reversi against a remote device through a BluetoothCommunicator, with the local side fixed
 * as player 1 (-1) or player 2 (1) by the constructor's diskType. Local moves are applied through
 * the base class and then sent; a remote move arrives with a ready board that executeMove copies
 * in. Input and the New button are enabled only on the local side's turn. Win, draw and loss
 * tallies for both sides are kept in memory and pushed to the statistics pane, and a game
 * abandoned mid-play counts as a loss for the side that restarted it.
 */
package com.quavatia.babara.reversi.game.modes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.quavatia.babara.reversi.R;
import com.quavatia.babara.reversi.bluetooth.BluetoothCommunicator;
import com.quavatia.babara.reversi.dialog.AlertDialogHelper;
import com.quavatia.babara.reversi.statistics.Triplet;
import com.quavatia.babara.reversi.statistics.view.Board;
import com.quavatia.babara.reversi.ui.TitleLayout;

public class BluetoothReversiScene extends BaseReversiScene implements BluetoothCommunicator.BluetoothCommunicatorListener {

	private BluetoothCommunicator bluetooth = null; 
	private int localDiskType = -1;  // -1 for player 1, 1 for player 2. 
	/**
	 * first counts wins, middle draws and last losses, as updateScore increments them.
	 */
	private Triplet localScore = null; 
	private Triplet remoteScore = null; 
	private Dialog exitDialog = null;
	
	public BluetoothReversiScene(ExitListener exitListener, int diskType) {
		super(exitListener);	
		
		// set menu title
		TitleLayout.setupMenuTitle(this, "button_bluetooth_play.png");
		
		// make and set bluetooth communication layer.
		bluetooth = new BluetoothCommunicator();
		bluetooth.setOnBluetoothCommunicatorEventListener(this);
		localDiskType = diskType;
		localScore = new Triplet();
		remoteScore = new Triplet();
	}
	
	/**
	 * Marks the local player's pane; a diskType other than -1 or 1 leaves both panes as they are
	 * but still goes to the statistics pane.
	 */
	private void updateYourMark() {
		if(localDiskType == -1){
			if(!player1Counter.isVisibleYourMark()) {
				player1Counter.showYouMark();
				player2Counter.hideYouMark();
			}
		}
		else if(localDiskType == 1) {
			if(!player2Counter.isVisibleYourMark()){
				player2Counter.showYouMark();
				player1Counter.hideYouMark();
			}
		}
		statisticsPane.setYourType(localDiskType);
	}
	
	/**
	 * Result from the local player's view: 1 when the local side has more disks, 2 when the remote
	 * side has, 3 on a tie. With 30 to 34 and localDiskType 1, it returns 1.
	 */
	@Override
	protected int judgeWinner(int player1Score, int player2Score) {
		if(player1Score > player2Score) {
			return (localDiskType == -1) ? 1 : 2;
		}
		else {
			if(player1Score < player2Score) {
				return (localDiskType == 1) ? 1 : 2;
			}
			else {
				return 3;
			}
		}
	}
	
	/**
	 * The statistics pane takes player 1's tally first, so the argument order swaps with the local
	 * side.
	 */
	@Override
	protected void updateScore(int player1Score, int player2Score) {
		if(player1Score > player2Score) {
			if(localDiskType == -1) {
				localScore.first ++;
				remoteScore.last ++; 
			}
			else {
				localScore.last ++; 
				remoteScore.first ++; 
			}
		}
		else {
			if (player1Score < player2Score) {
				if (localDiskType == 1) {
					localScore.first++;
					remoteScore.last++;
				}
				else {
					localScore.last++;
					remoteScore.first++;
				}
			}
			else {
				localScore.middle ++;
				remoteScore.middle ++;
			}
		}

		if(localDiskType == -1) {
			statisticsPane.update(localScore, remoteScore);
		}
		else {
			statisticsPane.update(remoteScore, localScore);
		}
	}
	
	@Override
	protected boolean canResume() {
		// Every show starts a new board, since resumeOrStart never keeps an old game here.
		return false;
	}
	
	@Override
	protected void loadSettings(){
		// Only load common settings. 
	}
	
	@Override
	protected void selectSquare(int x, int y) {
		// make my move first, and send the move to remote player. 
		super.selectSquare(x, y);
		if(bluetooth != null) {
			bluetooth.makeMove(x, y, board);
		}
	}
	
	@Override
	protected boolean supportsUndoRedo() {
		return false;
	}

	/**
	 * On the remote turn the state stays as it was, for example STATE_ENDING after onEndMove,
	 * which blocks local input until the remote move arrives.
	 */
	@Override
	protected void onTurnStarted() {
		if(currentTurn == localDiskType) {
			state = STATE_PLAYER_TURN;
			showHints();
			toolbar.enableNewButton(true);   
		}
		else {
			toolbar.enableNewButton(false);
		}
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
		return 2;
	}
	
	@Override
	protected boolean hasStatistics() {
		return false;
	}
	
	/**
	 * Leaving mid-game asks for confirmation; the dialog is built once and reused, and Yes stops
	 * the link before notifying the exit listener. If no builder is returned, nothing is shown.
	 */
	@Override
	public boolean onBackPressed() {
		if(optionsPane != null && optionsPane.getVisible()) {
			optionsPane.setVisible(false);
		}
		else if(statisticsPane.getVisible()) {
			statisticsPane.hide();
			super.setFadeVisible(false);
		}
		else {
			// 게임 중 나가는 경우에는 종료여부를 묻는다.
			if(exitDialog == null) {
				AlertDialog.Builder builder = AlertDialogHelper.createAlertDialogBuilder(null, 1);
				if(null != builder) {
					builder.setMessage(R.string.msg_exit_game);
					builder.setPositiveButton(R.string.babaralib_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							if(bluetooth != null) {
								bluetooth.stop();
							}
							if(exitListener != null) {
								exitListener.onReversiSceneExitGame(getExitCode());
							}
						}
					});
					builder.setNegativeButton(R.string.babaralib_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					exitDialog = builder.create();
				}
			}
			if(exitDialog != null) {
				exitDialog.show();
			}
		}
		return true;
	}
	
	@Override
	public void onBluetoothCommunicatorExit() {
		if(statisticsPane.getVisible()) {
			statisticsPane.hide();
		}
		// Calls the base onBackPressed directly, so no confirmation dialog is asked.
		super.onBackPressed();
	}
	
	@Override
	public void onBluetoothCommunicatorMakeMove(int x, int y, Board remoteBoard) {
		// The remote board is copied in as the result; (x, y) only marks the new disk and picks
		// its sound.
		super.executeMove(x, y, remoteBoard);
	}
	
	@Override
	public void onBluetoothCommunicatorRestart() {
		// A remote restart of a game in progress counts as a local win.
		if(!super.isGameOver() && !super.isFreshGame()) {
			localScore.first ++;
			remoteScore.last ++; 

			if(localDiskType == -1) {
				statisticsPane.update(localScore, remoteScore);
			}
			else {
				statisticsPane.update(remoteScore, localScore);
			}			
		}
		super.restartGame();
	}
	
	@Override
	public void onExit() {
		if(exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
		super.onExit();
	}
	
	@Override
	protected int getFirstMovePlayer() {
		return -1;  // 매번 new game 에서 첫수는 player 1 이 가진다. 
	}
	
	@Override
	protected void resumeOrStart() {
		// The local pane is marked before the base starts the game.
		updateYourMark();
		super.resumeOrStart();
	}
	
	@Override
	protected void restartGame() {
		// A local restart of a game in progress counts as a local loss. The remote-triggered path
		// calls super.restartGame, so only a local restart sends bluetooth.restart.
		if(!super.isGameOver() && !super.isFreshGame()) {
			localScore.last ++;
			remoteScore.first ++; 

			if(localDiskType == -1) {   
				statisticsPane.update(localScore, remoteScore);
			}
			else {
				statisticsPane.update(remoteScore, localScore);
			}
		}
		super.restartGame();
		if(bluetooth != null) {
			bluetooth.restart();
		}
	}
	
	@Override
	protected void showGameOver() {
		super.showGameOver();
		// After game over either side may start a new game, whoever's turn it was.
		toolbar.enableNewButton(true);
	}
	
}
