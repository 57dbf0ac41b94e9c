/*
 * Shows a disk in one of two player looks, or a faint hint of one. load caches a normal frame, a
 * hint frame and an animation for each player's disk type, using helpers from the base class.
 * setType then shows player 1 (-1) or player 2 (1) at full opacity and starts that player's
 * animation after a random delay; any other value hides the disk. showHint swaps in a hint frame
 * at opacity 80, and hideHint hides the disk and restores 255. load must run before setType or
 * showHint, because the frames stay null until it does, and update performs both steps in that
 * order.
 */
package com.quavatia.babara.reversi.statistics.view;

import java.util.ArrayList;

public class HintDisk extends DiskBase {

	private int player1DiskType = -1;
	private int player2DiskType = -1;

	private org.a.g.h player1Frame = null;
	private org.a.g.h player2Frame = null;
	private org.a.g.h player1HintFrame = null;
	private org.a.g.h player2HintFrame = null;

	private org.a.a.d.a player1Action = null;
	private org.a.a.d.a player2Action = null;
	/**
	 * These handles are kept so stopRunningActions can stop just the blink that setType started.
	 */
	private org.a.a.a.c player1RunningAction = null;
	private org.a.a.a.c player2RunningAction = null;

	public HintDisk() {
		super();
		this.setVisible(false);
	}

	public HintDisk(int player1DiskType, int player2DiskType) {
		this();
		this.load(player1DiskType, player2DiskType);
	}

	/**
	 * Each handle is cleared after it is stopped, so a second call does nothing.
	 */
	private void stopRunningActions() {
		if (player1RunningAction != null) {
			super.stopAction(player1RunningAction);
			player1RunningAction = null;
		}
		if (player2RunningAction != null) {
			super.stopAction(player2RunningAction);
			player2RunningAction = null;
		}
	}

	// a random delay of 4 to 16 followed by the given animation
	protected org.a.a.a.c createBlinkAction(org.a.a.d.a turnAction) {
		return org.a.a.a.c.action(org.a.a.d.i.actions(org.a.a.d.b.action(org.a.m.b.a.random(4.0F, 16.0F)), turnAction));
	}

	public int getPlayer1DiskType() {
		return player1DiskType;
	}

	public int getPlayer2DiskType() {
		return player2DiskType;
	}

	public void hideHint() {
		this.setVisible(false);
		// Restores the full opacity after the 80 set by showHint, so the next reveal is not left
		// faint.
		this.setOpacity(255);
	}

	public void load(int player1DiskType, int player2DiskType) {
		this.player1DiskType = player1DiskType;
		this.player2DiskType = player2DiskType;

		// Index 0 is taken as player 1 and index 1 as player 2, so the list must hold at least two
		// entries.
		ArrayList<org.a.g.h> list = this.loadSpriteFrames(player1DiskType, player2DiskType);
		this.player1Frame = list.get(0);
		this.player2Frame = list.get(1);

		list = this.loadHintFrames(player1DiskType, player2DiskType);
		this.player1HintFrame = list.get(0);
		this.player2HintFrame = list.get(1);

		// A null result is allowed; setType then shows the frame without a blink.
		this.player1Action = this.createAnimation(player1DiskType);
		this.player2Action = this.createAnimation(player2DiskType);
	}

	public void setType(int type) {
		// Stopping first keeps at most one blink running; for example, switching from -1 to 1
		// stops player 1's blink before player 2's starts.
		this.stopRunningActions();
		this.setOpacity(255);

		if (type == -1) {
			this.setDisplayFrame(player1Frame);
			if (player1Action != null) {
				player1RunningAction = this.createBlinkAction(player1Action);
				this.runAction(player1RunningAction);
			}
			this.setVisible(true);
		} else if (type == 1) {
			this.setDisplayFrame(player2Frame);
			if (player2Action != null) {
				player2RunningAction = this.createBlinkAction(player2Action);
				this.runAction(player2RunningAction);
			}
			this.setVisible(true);
		} else {
			this.setVisible(false);
		}
	}

	/**
	 * Any type other than -1 picks player 2's hint frame, whereas setType hides the disk for
	 * values other than -1 and 1.
	 */
	public void showHint(int type) {
		if (type == -1) {
			this.setDisplayFrame(player1HintFrame);
		} else {
			this.setDisplayFrame(player2HintFrame);
		}
		this.setOpacity(80);
		this.setVisible(true);
	}

	@Override
	public void stopAllActions() {
		// The handles are cleared as well, so a later stopRunningActions does not try to stop
		// actions that have already been stopped.
		super.stopAllActions();
		player1RunningAction = null;
		player2RunningAction = null;
	}

	public void update(int type, int player1DiskType, int player2DiskType) {
		// The load comes first so that setType uses the new frames and animations.
		this.load(player1DiskType, player2DiskType);
		this.setType(type);
	}
}
