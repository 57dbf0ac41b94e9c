/*
 * Builds the help screen from top to bottom: a tutorial board just below the top edge, a text
 * block below it and a back button below the text, each placed from the bottom edge of the item
 * above. The constructor only does layout. Once the show action completes,
 * onSceneShowActionCompleted shows the button, starts the board's guide and fades in the backdrop.
 * A touch on the button or the device back key goes through onBack, which notifies the listener
 * given to the constructor.
 */
package com.quavatia.babara.reversi.guide;

import android.view.MotionEvent;

import com.quavatia.babara.scene.BaseScene;
import com.quavatia.babara.storage.ResourceCache;
import com.quavatia.babara.util.ScreenUtils;
import com.quavatia.babara.reversi.R;
import com.quavatia.babara.reversi.statistics.BoardLayout;
import com.quavatia.babara.reversi.statistics.SoundManager;
import com.quavatia.babara.reversi.ui.MenuButton;
import com.quavatia.babara.reversi.ui.TitleLayout;
import com.quavatia.babara.widget.TextBlock;

import org.a.l.c;
import org.a.l.d;
import org.a.l.j;

public class HelpScene extends BaseScene {

	private final String labelMark = "■";
	private final int leftAlign = 0;
	private final int centerAlign = 1;
	private final float textSize = 14;
	private final float lineSpacing = 14;
	private final float largeScale = 0.8f;
	private final float smallScale = 0.6f;

	private MenuButton backButton;
	private GuideBoard guideBoard;
	
	private HelpBackdrop backdrop;
	
	private HelpSceneListener listener;

	public interface HelpSceneListener {
		public void onHelpSceneClose();
	}
	
	/**
	 * Backdrop anchored at the origin; fadeIn runs one action with fadeDuration 0.3 and
	 * targetOpacity 120.
	 */
	private class HelpBackdrop extends org.a.e.a {
		private final int targetOpacity;
		private final float fadeDuration;
		
		private HelpBackdrop() {
			super(new j(0, 0, 0, 0));
			targetOpacity = 120;
			fadeDuration = 0.3f;
			
			super.setAnchorPoint(0, 0);
			super.setPosition(0, 0);
		}
		
		private void fadeIn() {
			super.runAction(org.a.a.d.c.action(fadeDuration, targetOpacity));
		}
	}
	
	@Override
	public void onSceneShowActionCompleted() {
		super.onSceneShowActionCompleted();
		backButton.show();
		guideBoard.startGuide();
		
		if (backdrop != null) {
			backdrop.fadeIn();
		}
	}

	public HelpScene(HelpSceneListener lsn) {
		super(2);
		backButton = null;
		guideBoard = null;
		backdrop = null;
		listener = null;
		
		listener = lsn;

		TitleLayout.setupMenuTitle(this, "button_help.png");
		
		backdrop = new HelpBackdrop();
		super.addChild(backdrop);

		TextBlock textBlock = new TextBlock();
		textBlock.setLabelMark(labelMark);

		textBlock.setText(R.array.help_desc);
		textBlock.init();

		// Returns the board's bottom edge; the text gap below is subtracted from it.
		float blockY = layoutGuideBoard(textBlock.getTotalLineCount());

		// adjust a basic gap for the narrow screens...
		if (isNarrowScreen()) {
			blockY -= ScreenUtils.dipToPixel(7);
		} else {
			blockY -= ScreenUtils.dipToPixel(14);
		}

		// With anchor (0.5, 1), blockY is the top of the text, so blockY minus its scaled height
		// is its bottom, where the back button is placed.
		textBlock.setAnchorPoint(.5f, 1);
		textBlock.setPosition(ScreenUtils.getDeviceHalfWidth(), 
				blockY);
		super.addChild(textBlock);

		layoutBackButton(blockY - textBlock.getContentScaledHeight());
	}

	/**
	 * Anchors the board top-centre, one square height below the screen top; for example, a
	 * 480-pixel screen with a 40-pixel square puts the top at 440, and the method returns 440
	 * minus the board's scaled height.
	 */
	private float layoutGuideBoard(int lineCount) {
		final float baseHeight = BoardLayout.getInstance().getSquareHeight();

		float x = ScreenUtils.getDeviceHalfWidth();
		float y = ScreenUtils.getDeviceHeight() - baseHeight;

		guideBoard = new TutorialBoard();
		guideBoard.setAnchorPoint(0.5f, 1);
		guideBoard.setPosition(x, y);

		if (ScreenUtils.isSmallScreen()) {
			guideBoard.setScale(smallScale);
		} else {
			guideBoard.setScale(largeScale);
		}

		super.addChild(guideBoard);
		return y - guideBoard.getContentScaledHeight();
	}

	private void layoutBackButton(float textBottom) {
		ResourceCache resources = ResourceCache.getInstance();

		backButton = new MenuButton(resources.get("button_back.png"), resources
				.get("button_back_on.png"), this, "onBack");
		backButton.setAnchorPoint(0.5f, 1);
		// Starts near the right edge, 14 dip below the text; the destination is the screen's
		// horizontal centre, with the other coordinate copied from the initial position.
		backButton.setInitPosition(ScreenUtils.getDeviceWidth() - backButton.getContentSizeRef().a / 2, textBottom - ScreenUtils.dipToPixel(14));
		backButton.setDestPosition(ScreenUtils.getDeviceHalfWidth(), backButton.getInitPosition().b_3);
		
		// Starts in the unpressed state that onProcessingTouchEvent expects.
		backButton.setTag(0);
		super.addChild(backButton);
	}

	private boolean isNarrowScreen() {
		return ScreenUtils.getDeviceWidth() <= 300;
	}

	/**
	 * sender is ignored, so onBackPressed can pass null; the click sound plays even when no
	 * listener is set.
	 */
	public void onBack(Object sender) {
		if (listener != null) {
			listener.onHelpSceneClose();
		}
		
		SoundManager.getInstance().playButtonClick();
	}

	@Override
	public boolean onBackPressed() {
		this.onBack(null);
		return true;
	}

	/**
	 * Press and release must both land on the button. Down marks it pressed, up activates only a
	 * button already pressed, and cancel or any event outside the button clears the press without
	 * activating. Only touches inside the button return true.
	 */
	@Override
	public boolean onProcessingTouchEvent(final int action, c point) {
		boolean handled = false;

		if (d.containsPoint(backButton.getBoundingBox(),
				point)) {
			handled = true;

			// tag 1 marks the back button as pressed
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				if (backButton.getTag() == 0) {
					backButton.setTag(1);
					backButton.selected();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (backButton.getTag() == 1) {
					backButton.setTag(0);
					backButton.unselected();
					backButton.activate();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (backButton.getTag() == 1) {
					backButton.setTag(0);
					backButton.unselected();
				}
				break;
			}
		} else {
			// Dragging off the button drops the press, so a later release over it does nothing.
			if (backButton.getTag() == 1) {
				backButton.setTag(0);
				backButton.unselected();
			}
		}

		return handled;
	}

	@Override
	public void onSceneShowActionStarted() {
		super.onSceneShowActionStarted();
		// Plays as the show action begins, before the guide is started.
		SoundManager.getInstance().playSliding();
	}
}
