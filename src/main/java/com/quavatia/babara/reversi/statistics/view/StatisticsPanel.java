/*
 * A panel that places two ResultCountPanes side by side over two stretched background sprites,
 * with an optional reset button below them. The constructor sums the size from the first pane plus
 * padding, adds room for the button if it is enabled, then hangs the panel top-centre just below
 * the board's top offset and hides it. Touch handling follows the same idle/pressed pattern as
 * StatisticsButton, but only for the reset button, and tests the point against the button's own
 * rect. onReset notifies the listener and plays a click sound. The update methods fill both panes
 * with counts, and setYourType moves the "you" mark between them.
 */
package com.quavatia.babara.reversi.statistics.view;

import android.view.MotionEvent;

import com.quavatia.babara.reversi.statistics.BoardLayout;
import com.quavatia.babara.reversi.statistics.SoundManager;
import com.quavatia.babara.reversi.statistics.Triplet;
import com.quavatia.babara.storage.ResourceCache;
import com.quavatia.babara.util.ScreenUtils;

public class StatisticsPanel extends org.a.g.f {

	public interface StatisticsPanelListener {
		public void onStatisticsPanesResetButtonClick();
	}

	private final int IDLE_STATE = 0;
	private final int PRESSED_STATE = 1;

	private final float BUTTON_GAP_DIP = 12f;
	private final float PANE_PADDING_DIP = 4f;

	private ResultCountPane firstPane = null;
	private ResultCountPane secondPane = null;

	/**
	 * These four values are set once in the constructor and used to lay out the panes, the
	 * backgrounds and the button.
	 */
	private float buttonMargin = 0f;
	private float panePadding = 0f;
	private float totalWidth = 0f;
	private float totalHeight = 0f;

	// state 
	protected int buttonState = IDLE_STATE;
	
	private org.a.f.a resetButton = null;
	private StatisticsPanelListener listener = null;

	public StatisticsPanel(boolean enableResetButton) {
		super();

		// margins
		buttonMargin = ScreenUtils.dipToPixel(BUTTON_GAP_DIP);
		panePadding = ScreenUtils.dipToPixel(PANE_PADDING_DIP);

		// initialize panes
		firstPane = new ResultCountPane();
		secondPane = new ResultCountPane();

		// update total dimension
		totalWidth = firstPane.getContentSizeRef().a * 2 + panePadding * 2;
		totalHeight = firstPane.getContentSizeRef().b + panePadding * 2;

		// reset button
		if (enableResetButton) {
			ResourceCache resourceCache = ResourceCache.getInstance();
			resetButton = org.a.f.b.item(resourceCache.get("button_reset.png"), resourceCache.get("button_reset_on.png"), null, this, "onReset");
			// Adds room for the button and one margin; the button is later placed buttonMargin
			// above the panel's bottom.
			totalHeight += resetButton.getContentSizeRef().b + buttonMargin;
		}

		// set self
		super.setContentSize(totalWidth, totalHeight);
		super.setAnchorPoint(0.5f, 1f);
		// The top-centre anchor hangs the panel buttonMargin below the board's top offset, centred
		// on the game's half width.
		super.setPosition(ScreenUtils.getGameHalfWidth(), BoardLayout.getInstance().getBoardOffsetTop() - buttonMargin);

		// hide by default
		super.setVisible(false);

		// place panes
		firstPane.setAnchorPoint(0f, 1f);
		// The panes are placed from the top, so any reset-button space is left at the bottom.
		firstPane.setPosition(panePadding, totalHeight - panePadding);
		// Only the first pane's disk is mirrored.
		firstPane.setFlipDisk(true);
		secondPane.setAnchorPoint(0f, 1f);
		secondPane.setPosition(firstPane.getPositionRef().a + firstPane.getContentSizeRef().a, firstPane.getPositionRef().b_3);
		secondPane.setFlipDisk(false);
		// The backgrounds are added before the panes, so the panes come after them in child order.
		this.addBackgrounds();
		super.addChild(firstPane);
		super.addChild(secondPane);

		// place reset button
		if (resetButton != null) {
			resetButton.setAnchorPoint(0.5f, 0f);
			resetButton.setPosition(super.getContentSizeRef().a / 2f, buttonMargin);
			super.addChild(resetButton);
		}
	}

	private void addBackgrounds() {
		org.a.g.g bg = org.a.g.g.sprite("images/bg_statistics_1.png");
		bg.setAnchorPoint(0f, 0f);
		bg.setPosition(0f, 0f);
		// Stretches the image to the whole panel; for example, a width of 536 over an image 100
		// wide gives a scale of 5.36.
		bg.setScaleX(totalWidth / bg.getContentSizeRef().a);
		bg.setScaleY(totalHeight / bg.getContentSizeRef().b);
		super.addChild(bg);

		bg = org.a.g.g.sprite("images/bg_statistics_2.png");
		bg.setAnchorPoint(0f, 0f);
		// The inner background is inset by the padding on every side.
		bg.setPosition(panePadding, panePadding);
		bg.setScaleX((totalWidth - panePadding * 2) / bg.getContentSizeRef().a);
		bg.setScaleY((totalHeight - panePadding * 2) / bg.getContentSizeRef().b);
		super.addChild(bg);
	}

	// tests the point against the reset button's own rect
	private boolean isPointInside(org.a.l.c touchPoint) {
		// The pooled point and rect are taken here and returned to their pools before the method
		// returns.
		org.a.l.a.c poolManager = org.a.l.a.c.getInstance();
		org.a.m.c.c<org.a.l.d> cgRectPool = poolManager.getCGRectPool();
		org.a.m.c.c<org.a.l.c> cgPointPool = poolManager.getCGPointPool();
		org.a.l.c local = cgPointPool.get();
		org.a.l.d boundingBox = cgRectPool.get();
		// Converts the touch into the button's node space, so containment is tested in
		// button-local coordinates.
		resetButton.convertToNodeSpace(touchPoint.a, touchPoint.b_3, local);
		resetButton.rect(boundingBox);
		org.a.l.a.b.zero(boundingBox.a_4);
		boolean result = org.a.l.d.containsPoint(boundingBox, local);
		cgRectPool.free(boundingBox);
		cgPointPool.free(local);
		return result;
	}

	public void hide() {
		if (super.getVisible()) {
			super.setVisible(false);
		}
	}

	public boolean onProcessingTouchEvent(int action, org.a.l.c touchPoint) {
		// Stays false when there is no reset button or it is hidden, and also for touches outside
		// it.
		boolean handledByThis = false;
		if (resetButton != null && resetButton.getVisible()) {
			if (this.isPointInside(touchPoint)) {
				handledByThis = true;
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					if (buttonState == IDLE_STATE) {
						buttonState = PRESSED_STATE;
						resetButton.selected();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					if (buttonState == PRESSED_STATE) {
						buttonState = IDLE_STATE;
						resetButton.unselected();
						// The button is activated only after both the down and the up land inside
						// it.
						resetButton.activate();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (buttonState == PRESSED_STATE) {
						buttonState = IDLE_STATE;
						resetButton.unselected();
					}
					break;
				}
			} else {
				// A touch outside cancels any press without activating, and still returns false.
				if (buttonState == PRESSED_STATE) {
					buttonState = IDLE_STATE;
					resetButton.unselected();
				}
			}

		}
		return handledByThis;
	}

	/**
	 * This name matches the string passed when the reset item is created in the constructor.
	 */
	public void onReset(Object sender) {
		if (listener != null) {
			listener.onStatisticsPanesResetButtonClick();
		}

		// audio feedback
		SoundManager.getInstance().playButtonClick();
	}

	public void setListener(StatisticsPanelListener listener) {
		this.listener = listener;
	}

	public void setYourType(int type) {
		// -1 puts the mark on the first pane and any other value puts it on the second; the guard
		// keeps the mark from being added again to a pane that already shows it.
		if (type == -1) {
			if (!firstPane.isVisibleYourMark()) {
				firstPane.showYouMark();
				secondPane.hideYouMark();
			}
		} else {
			if (!secondPane.isVisibleYourMark()) {
				secondPane.showYouMark();
				firstPane.hideYouMark();
			}
		}
	}

	public void show() {
		if (!super.getVisible()) {
			super.setVisible(true);
		}
	}

	public void toggle() {
		if (super.getVisible()) {
			super.setVisible(false);
		} else {
			super.setVisible(true);
		}
	}

	public void update(Triplet statistics) {
		if (statistics != null) {
			firstPane.update(statistics);
			// The second pane receives createReverse's result of the same Triplet.
			secondPane.update(statistics.createReverse());
		}
	}

	public void update(Triplet player1Statistics, Triplet player2Statistics) {
		// A null argument leaves that pane's counts unchanged.
		if (player1Statistics != null) {
			firstPane.update(player1Statistics);
		}
		if (player2Statistics != null) {
			secondPane.update(player2Statistics);
		}
	}

	public void updateDisk(int player1DiskType, int player2DiskType) {
		// The first pane shows player 1's disk type and the second pane shows player 2's.
		firstPane.updateDisk(player1DiskType);
		secondPane.updateDisk(player2DiskType);
	}
}
