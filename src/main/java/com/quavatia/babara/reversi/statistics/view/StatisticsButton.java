/*
 * A tappable statistics button node, sized to a single image item. onProcessingTouchEvent receives
 * raw touch actions and a point, and tracks an idle or pressed state. When a press is released
 * inside the node, it activates the item, which was registered with this object and the name
 * onButtonClick. onButtonClick notifies the listener and plays a click sound. The return value
 * tells the caller whether the point was inside the node.
 */
package com.quavatia.babara.reversi.statistics.view;

import android.view.MotionEvent;

import com.quavatia.babara.reversi.statistics.SoundManager;

public class StatisticsButton extends org.a.g.f {

	public interface StatisticsButtonListener {
		public void onStatisticsButtonClick();
	}

	private final int IDLE_STATE = 0;
	private final int PRESSED_STATE = 1;
	/**
	 * The state becomes pressed only on a down inside the node, and returns to idle on an up, a
	 * cancel, or any event outside.
	 */
	protected int state = IDLE_STATE;

	private org.a.f.a button = null;
	private StatisticsButtonListener listener = null;

	public StatisticsButton(float x, float y, StatisticsButtonListener listener) {
		super();

		this.listener = listener;

		button = org.a.f.b.item("images/button_statistics.png", "images/button_statistics_on.png", null, this,
				"onButtonClick");
		button.setAnchorPoint(0f, 0f);
		button.setPosition(0f, 0f);

		// With the bottom-centre anchor, (x, y) is the middle of the button's bottom edge; the
		// content size copies the item's, so the bounding box matches the image.
		super.setAnchorPoint(0.5f, 0f);
		super.setContentSize(button.getContentSizeRef().a, button.getContentSizeRef().b);
		super.setPosition(x, y);

		super.addChild(button);
	}

	public void onButtonClick(Object sender) {
		if (listener != null) {
			// The listener may be null; the click sound plays either way.
			listener.onStatisticsButtonClick();
		}

		// audio feedback
		SoundManager.getInstance().playButtonClick();
	}

	public boolean onProcessingTouchEvent(int action, org.a.l.c touchPoint) {
		boolean isInside = true;

		if (org.a.l.d.containsPoint(super.getBoundingBox(), touchPoint)) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				if (state == IDLE_STATE) {
					state = PRESSED_STATE;
					button.selected();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (state == PRESSED_STATE) {
					state = IDLE_STATE;
					button.unselected();
					// The item is activated only after both the down and the up land inside; a
					// down outside followed by an up inside leaves the state idle and does
					// nothing.
					button.activate();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (state == PRESSED_STATE) {
					state = IDLE_STATE;
					button.unselected();
				}
				break;
			}
		} else {
			// Dragging off the button drops the pressed look without a click; for example, a down
			// inside then an up outside gives no activation.
			if (state == PRESSED_STATE) {
				state = IDLE_STATE;
				button.unselected();
			}
			isInside = false;
		}
		// Returns true for every action inside the node, including moves.
		return isInside;
	}
}
