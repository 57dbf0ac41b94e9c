/*
 * Builds the multiplayer menu: a section title and the main title, five buttons in a centered
 * column that slide in from the right, and a sign-out button that shares the sign-in slot.
 * Handlers forward to the optional listener and play a click. When the show action completes, the
 * scene shows either sign-in or sign-out depending on whether MainActivity reports the player as
 * signed in. onSignedIn and onSignedOut swap the two later, and onExit calls init on all six
 * buttons.
 */
package com.quavatia.babara.reversi.menu.multiplayer;

import com.quavatia.babara.scene.BaseScene;
import com.quavatia.babara.util.ScreenUtils;
import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.statistics.SoundManager;
import com.quavatia.babara.reversi.ui.MenuButton;
import com.quavatia.babara.reversi.ui.TitleLayout;
import com.quavatia.babara.storage.ResourceCache;
import com.quavatia.babara.widget.Menu;

import org.a.g.g;

public class MultiplayerMenuScene extends BaseScene {
	private final float margin = 10;

	// Top-down order
	private final String[] normalImages = new String[] { "button_quick_game.png",
			"button_send_invitation.png", "button_show_invitation.png",
			"button_sign_in.png", "button_back.png" };
	private final String[] pressedImages = new String[] { "button_quick_game_on.png",
			"button_send_invitation_on.png", "button_show_invitation_on.png",
			"button_sign_in_on.png", "button_back_on.png" };
	private final String[] selectorNames = new String[] { "onQuickGame",
			"onSendInvitation", "onShowInvitation", "onSignIn", "onBack" };

	private Menu menu = null;
	private MenuButton[] buttons = null;
	private MenuButton signInButton = null;
	private MenuButton signOutButton = null;

	private SoundManager sound = null;

	public static interface MultiplayerMenuListener {
		public void onMultiplayerSceneQuickGame();

		public void onMultiplayerSceneSendInvitation();

		public void onMultiplayerSceneShowInvitation();

		public void onMultiplayerSceneSignIn();

		public void onMultiplayerSceneSignOut();

		public void onMultiplayerSceneBack();
	}

	private MultiplayerMenuListener listener = null;

	public MultiplayerMenuScene(MultiplayerMenuListener listener) {
		super(2);
		this.listener = listener;
		sound = SoundManager.getInstance();

		TitleLayout.setupMenuTitle(this, "button_multiplayer.png");
		final g mainTitle = TitleLayout.setupMainTitle(this);
		// The column starts below the main title's position, not below the section title.
		layoutButtons(mainTitle.getPositionRef().b_3);
	}

	private void layoutButtons(float titleY) {
		float yGap = ScreenUtils.dipToPixel(margin);
		float maxWidth = 0;

		ResourceCache rc = ResourceCache.getInstance();
		buttons = new MenuButton[normalImages.length];
		for (int i = 0; i < normalImages.length; i++) {
			buttons[i] = new MenuButton(rc.get(normalImages[i]), rc
					.get(pressedImages[i]), this, selectorNames[i]);
			if (buttons[i].getContentSizeRef().a > maxWidth)
				maxWidth = buttons[i].getContentSizeRef().a;
		}

		float width = ScreenUtils.getGameWidth();
		float x = (width - maxWidth) / 2;
		float y = titleY - yGap;
		for (int i = 0; i < normalImages.length; i++) {
			// The last button (back) gets two extra gaps above it; with a gap of 15 it sits 30
			// further down.
			if (i == normalImages.length - 1)
				y -= yGap * 2;

			buttons[i].setAnchorPoint(0, 1);
			// Starts past the right edge by its own size and ends at the shared x.
			buttons[i].setInitPosition(ScreenUtils.getGameWidth()
					+ buttons[i].getContentSizeRef().a, y);
			buttons[i].setDestPosition(x, y);
			y -= buttons[i].getContentSizeRef().b + yGap;
		}

		menu = new Menu();
		// Five column buttons are added now, and signOutButton is added after it is built.
		menu.setMenuCount(normalImages.length + 1); // plus 1 for signOutButton
		menu.addMenuItems(buttons);
		menu.setIsTouchEnabled(true);
		menu.setAnchorPoint(0, 0);
		menu.setPosition(0, 0);
		super.addChild(menu);

		// Sign-in is index 3 in all three arrays; reordering them without updating this index ties
		// the swap logic to the wrong button.
		signInButton = buttons[3];
		signInButton.setVisible(false);
		signOutButton = new MenuButton(rc.get("button_sign_out.png"), rc
				.get("button_sign_out_on.png"), this, "onSignOut");
		// Sign-out copies sign-in's anchor, start and destination so both use the same slot. Only
		// one is made visible, in onSceneShowActionCompleted or onSignedIn/onSignedOut.
		signOutButton.setAnchorPoint(signInButton.getAnchorPointRef().a, signInButton.getAnchorPointRef().b_3);
		signOutButton.setInitPosition(signInButton.getInitPosition().a, signInButton.getInitPosition().b_3);
		signOutButton.setDestPosition(signInButton.getDestPosition().a, signInButton.getDestPosition().b_3);
		signOutButton.setVisible(false);
		menu.addMenuItem(signOutButton);
	}

	private boolean isSignedIn() {
		// Casts the director's activity to MainActivity; any other activity type throws
		// ClassCastException.
		final MainActivity activity = (MainActivity) org.a.g.c
				.sharedDirector().getActivity();
		return activity.isSignedIn();
	}

	public void onBack(Object sender) {
		if (listener != null)
			listener.onMultiplayerSceneBack();
		sound.playButtonClick();
	}

	@Override
	public boolean onBackPressed() {
		// Routes the system back key through onBack so the listener and click sound behave as for
		// the back button, and returns true.
		this.onBack(null);
		return true;
	}

	@Override
	public void onExit() {
		super.onExit();

		for (int i = 0; i < this.normalImages.length; i++)
			buttons[i].init();
		// signOutButton is not in buttons, so it is reset separately.
		signOutButton.init();
	}

	public void onQuickGame(Object sender) {
		if (listener != null)
			listener.onMultiplayerSceneQuickGame();
		sound.playButtonClick();
	}

	@Override
	public void onSceneShowActionCompleted() {
		super.onSceneShowActionCompleted();

		for (int i = 0; i < this.normalImages.length; i++) {
			// Compares by identity, so only the sign-in slot takes this branch; every other button
			// is simply shown.
			if (buttons[i] == signInButton) {
				if (isSignedIn()) {
					signInButton.setVisible(false);
					signOutButton.setVisible(true);
					signOutButton.show();
				} else {
					signOutButton.setVisible(false);
					signInButton.setVisible(true);
					signInButton.show();
				}
			} else
				buttons[i].show();
		}
	}

	@Override
	public void onSceneShowActionStarted() {
		super.onSceneShowActionStarted();
		SoundManager.getInstance().playSliding();
	}

	public void onSendInvitation(Object sender) {
		if (listener != null)
			listener.onMultiplayerSceneSendInvitation();
		sound.playButtonClick();
	}

	public void onShowInvitation(Object sender) {
		if (listener != null)
			listener.onMultiplayerSceneShowInvitation();
		sound.playButtonClick();
	}

	public void onSignIn(Object sender) {
		if (listener != null)
			listener.onMultiplayerSceneSignIn();
		sound.playButtonClick();
	}

	public void onSignOut(Object sender) {
		if (listener != null)
			listener.onMultiplayerSceneSignOut();
		sound.playButtonClick();
	}

	public void onSignedIn() {
		// Hides sign-in and calls init on both buttons before revealing sign-out; onSignedOut
		// mirrors this in reverse.
		signInButton.setVisible(false);
		signInButton.init();
		signOutButton.init();
		signOutButton.setVisible(true);
		signOutButton.show();
	}

	public void onSignedOut() {
		signOutButton.setVisible(false);
		signOutButton.init();
		signInButton.init();
		signInButton.setVisible(true);
		signInButton.show();
	}
}
