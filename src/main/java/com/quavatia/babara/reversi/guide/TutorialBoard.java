/*
 * Plays an endless two-move demo on the guide board, driven by step. onStep1 resets the board and
 * sends the hand to square (3, 5), and onStep2 places a disk there. After the change animations,
 * onAnimationsFinished pauses and calls onStep3, which does the same for square (1, 1) through
 * onStep4. After the second pause onStep1 runs again, so the loop goes on only while each move
 * changes at least one square and thereby starts the base class's check.
 */
package com.quavatia.babara.reversi.guide;

import com.quavatia.babara.reversi.statistics.SoundManager;

import org.a.a.c.a;
import org.a.a.d.b;
import org.a.a.d.f;
import org.a.a.d.g;
import org.a.a.d.i;

public class TutorialBoard extends GuideBoard {

	private int step;

	// cached actions, built on first use
	private i firstHandAction;
	private i secondHandAction;
	private i firstPauseAction;
	private i secondPauseAction;

	/**
	 * 49 values, one per square of the 7 by 7 grid, passed to setupBoard and reloaded by every
	 * reset.
	 */
	private final int[] initialBoard;

	// animation times
	private final float firstMoveDuration; // hand movement duration to the first square
	private final float secondMoveDuration;
	private final float pauseDuration; // pause before the next step
	private final float easeDuration;
	private final float easeRate;

	public TutorialBoard() {
		super();

		firstMoveDuration = 0.4f;
		secondMoveDuration = 0.5f;
		pauseDuration = 0.8f;
		easeDuration = 0.2f;
		easeRate = 0.94f;

		initialBoard = new int[] { 
				0,  0,  0,  0,  0,  0,  0,
				0,  0,  0,  0,  0,  0,  0,
				0,  0,  1,  0,  0,  0,  0,
				0, -1,  1,  1,  1,  0,  0,
				0,  0,  0,  0,  1,  0,  0,
				0,  0,  0,  0,  0, -1,  0,
				0,  0,  0,  0,  0,  0,  0,
			};

		firstHandAction = null;
		secondHandAction = null;
		firstPauseAction = null;
		secondPauseAction = null;

		step = 0;

		// Called last, so the squares exist before any builder reads their centre positions.
		super.setupBoard(initialBoard);
	}

	/**
	 * Built on the first call and reused; the target position and selector from that call stay
	 * fixed, and later selector arguments are ignored.
	 */
	private i buildFirstHandAction(String selector) {
		if (firstHandAction == null) {
			f move = f.action(firstMoveDuration, squares[3][5].getCenterPosition());
			g ease = g.action(easeDuration, easeRate);
			firstHandAction = i.actions(move, ease, ease.reverse(), a.action(this,
					selector));
		}
		return firstHandAction;
	}

	private i buildSecondHandAction(String selector) {
		if (secondHandAction == null) {
			f move = f.action(secondMoveDuration, squares[1][1].getCenterPosition());
			g ease = g.action(easeDuration, easeRate);
			secondHandAction = i.actions(move, ease, ease.reverse(), a
					.action(this, selector));
		}
		return secondHandAction;
	}

	private i buildFirstPauseAction(String selector) {
		if (firstPauseAction == null) {
			firstPauseAction = i.actions(b.action(pauseDuration), a.action(this,
					selector));
		}
		return firstPauseAction;
	}

	private i buildSecondPauseAction(String selector) {
		if (secondPauseAction == null) {
			secondPauseAction = i.actions(b.action(pauseDuration), a.action(this,
					selector));
		}
		return secondPauseAction;
	}

	@Override
	protected void onAnimationsFinished() {
		// Step 2 follows the first move and step 4 the second; other values do nothing.
		if (step == 2) {
			hand.runAction(buildFirstPauseAction("onStep3"));
		} else if (step == 4) {
			hand.runAction(buildSecondPauseAction("onStep1"));
		}
	}

	public void onStep1() {
		// Set rather than incremented, so each loop restarts the count at 1.
		step = 1;

		super.resetSquares();
		super.centerHand();
		hand.setVisible(true);
		hand.runAction(buildFirstHandAction("onStep2"));
	}

	public void onStep2() {
		step++;

		SoundManager.getInstance().playButtonClick();

		super.placeDisk(3, 5);
		// The hand stays hidden while the changed squares animate, until the next step shows it
		// again.
		hand.setVisible(false);
	}

	public void onStep3() {
		step++;

		super.resetSquares();
		super.centerHand();
		hand.setVisible(true);
		hand.runAction(buildSecondHandAction("onStep4"));
	}

	public void onStep4() {
		step++;

		SoundManager.getInstance().playButtonClick();

		super.placeDisk(1, 1);
		hand.setVisible(false);
	}

	@Override
	public void startGuide() {
		onStep1();
	}
}
