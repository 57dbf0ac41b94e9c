/*
 * Runs a reversi game between two people on one device. Every turn takes input with hints, and
 * each result updates and stores separate win, draw and loss tallies for both players. An
 * unfinished game is saved on leaving and restored once when the scene is next built, and the
 * saved data is deleted after it is read.
 */
package com.quavatia.babara.reversi.game.modes;

import com.quavatia.babara.reversi.statistics.view.StatisticsPanel;
import com.quavatia.babara.reversi.ui.TitleLayout;
import com.quavatia.babara.reversi.statistics.SavedDataStore;
import com.quavatia.babara.reversi.statistics.Triplet;

public class TwoPlayerScene extends BaseReversiScene implements StatisticsPanel.StatisticsPanelListener {

	private boolean restoredSave = false;
	private SavedDataStore saveStore = null;

	public TwoPlayerScene(ExitListener listener) {
		super(listener);

		TitleLayout.setupMenuTitle(this, "button_two_player.png");

		statisticsPane.update(statistics.getTwoPlay1P(), statistics.getTwoPlay2P());
		statisticsPane.setListener(this);

		saveStore = new SavedDataStore(2);
		if (saveStore.hasSavedData() == true) {
			// restoredSave is true only if load succeeded, and canResume reports it once.
			restoredSave = saveStore.load(this);
			saveStore.deleteSavedData();
		}
	}

	@Override
	protected int judgeWinner(int player1Score, int player2Score) {
		return 0;
	}

	@Override
	protected void updateScore(int player1Score, int player2Score) {
		Triplet player1 = statistics.getTwoPlay1P();
		Triplet player2 = statistics.getTwoPlay2P();
		// Each result is recorded for both sides: one player's win is the other's loss, and a draw
		// counts for both.
		if (player1Score > player2Score) {
			++player1.first;
			++player2.last;
		} else {
			if (player1Score < player2Score) {
				++player1.last;
				++player2.first;
			} else {
				++player1.middle;
				++player2.middle;
			}
		}
		statistics.updateTwoPlay1P();
		statistics.updateTwoPlay2P();
		statisticsPane.update(player1, player2);
	}

	@Override
	protected boolean canResume() {
		boolean ret = false;

        if (restoredSave == true) {
            restoredSave = false;
            ret = true;
        }

        return ret;
	}

	@Override
	protected void loadSettings() {
	}

	@Override
	protected boolean supportsUndoRedo() {
		return true;
	}

	@Override
	protected void onTurnStarted() {
		state = STATE_PLAYER_TURN;
		super.showHints();
	}

	@Override
	protected int getOptionFlags() {
		return 58;
	}

	@Override
	protected void onLeaveScene() {
		// Only a started, unfinished game is saved.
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

	@Override
	public void onStatisticsPanesResetButtonClick() {
		// Both players' tallies are cleared together, then the pane is refreshed.
		statistics.resetTwoPlay1P();
		statistics.resetTwoPlay2P();
		statisticsPane.update(statistics.getTwoPlay1P(), statistics.getTwoPlay2P());
	}

}
