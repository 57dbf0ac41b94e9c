/*
 * Builds the Bluetooth play menu from a faded menu title, the main title and three buttons (create
 * game, join game, back) stacked below the main title. Each button starts past the right side of
 * the game width. When the scene's show action completes, the buttons are sent to a shared
 * centered x. onExit returns them to their start, so the next showing repeats the slide. Each
 * press calls the optional listener and then plays a click sound.
 */
package com.quavatia.babara.reversi.bluetooth.menu;

import com.quavatia.babara.reversi.ui.MenuButton;
import com.quavatia.babara.reversi.ui.TitleLayout;
import com.quavatia.babara.reversi.statistics.SoundManager;
import com.quavatia.babara.scene.BaseScene;
import com.quavatia.babara.storage.ResourceCache;
import com.quavatia.babara.util.ScreenUtils;
import com.quavatia.babara.widget.Menu;

public class BluetoothMenuScene extends BaseScene {

	public interface BluetoothSceneListener {

		public void onBluetoothSceneClose();
		public void onBluetoothSceneCreateGame();
		public void onBluetoothSceneJoinGame();
	}

	private final float padding = 10f;
	/**
	 * The three arrays are read together by index, so they must keep the same length and order.
	 * Each action string names a public handler of this class.
	 */
	private final String[] buttonImages = new String[]{
			"button_create_game.png", "button_join_game.png", "button_back.png"};
	private final String[] buttonPressedImages = new String[]{
			"button_create_game_on.png", "button_join_game_on.png", "button_back_on.png"};
	private final String[] buttonActions = new String[]{
			"onCreateGame", "onJoinGame", "onBack"};

	private Menu menu = null;
	private MenuButton[] buttons = null;
	
	private SoundManager soundPlayer = null;
	private BluetoothSceneListener listener = null;
	
	public BluetoothMenuScene(BluetoothSceneListener listener) {
		super(2);
		
		this.listener = listener;
		this.soundPlayer = SoundManager.getInstance();

		TitleLayout.setupMenuTitle(this, "button_bluetooth_play.png");
		
		// The y read from the main title's position is the reference that the button column is
		// stacked down from.
		final float titleY = TitleLayout.setupMainTitle(this).getPositionRef().b_3;
		
		layoutButtons(titleY);
	}
	
	/**
	 * Add buttons and menu.
	 */
	private void layoutButtons(float titleY) {
		// This local shadows the field, converting its dip value to pixels for every gap below.
		final float padding = ScreenUtils.dipToPixel(this.padding);
		final float destX;
		float maxWidth = 0f;
		ResourceCache imageCache = ResourceCache.getInstance();

		float tempWidth;

		buttons = new MenuButton[buttonImages.length];
		
		for (int i = 0; i < buttonImages.length; i++) {
			buttons[i] = new MenuButton(
					imageCache.get(buttonImages[i]), imageCache.get(buttonPressedImages[i]),
					this, buttonActions[i]);
			if ((tempWidth = buttons[i].getContentSizeRef().a) > maxWidth)
				maxWidth = tempWidth;
		}

		// The column is centered on the largest .a among the buttons, so all buttons share this
		// one x.
		destX = (ScreenUtils.getGameWidth() - maxWidth) / 2f;

		float buttonY = titleY - padding;
		
		for (int i = 0; i < buttonImages.length; i++) {
			// The last entry, back, gets an extra gap of twice the padding. With titleY 600,
			// padding 10 and each .b 80, the y values are 590, 500, then 410 - 20 = 390.
			if (i == buttonImages.length - 1)
				buttonY -= (padding * 2f);

			buttons[i].setAnchorPoint(0, 1);
			buttons[i].setInitPosition(ScreenUtils.getGameWidth() + buttons[i].getContentSizeRef().a, buttonY);
			buttons[i].setDestPosition(destX, buttonY);
			buttonY -= (buttons[i].getContentSizeRef().b + padding);
		}

		menu = Menu.menu(buttons);
		menu.setIsTouchEnabled(true);
		
		menu.setAnchorPoint(0, 0);
		menu.setPosition(0, 0);
		
		super.addChild(menu);
	}
	
	public void onBack(Object sender) {

		if (listener != null)
			listener.onBluetoothSceneClose();
		
		soundPlayer.playButtonClick();
	}

	@Override
	public boolean onBackPressed() {
		// Takes the same path as the back button. The sender is null here, but the handler ignores
		// it.
		onBack(null);
		return true;
	}
	
	public void onCreateGame(Object sender) {

		if (listener != null)
			listener.onBluetoothSceneCreateGame();
		
		soundPlayer.playButtonClick();
	}

	@Override
	public void onExit() {
		super.onExit();

		// Returns each button to its start position so the next showing starts off screen again.
		for (int i = 0; i < buttonImages.length; i++)
			buttons[i].init();
	}

	public void onJoinGame(Object sender) {

		if (listener != null)
			listener.onBluetoothSceneJoinGame();
		
		soundPlayer.playButtonClick();
	}

	@Override
	public void onSceneShowActionCompleted() {
		super.onSceneShowActionCompleted();
		
		for (int i = 0; i < buttonImages.length; i++)
			buttons[i].show();
	}

	@Override
	public void onSceneShowActionStarted() {
		super.onSceneShowActionStarted();

		SoundManager.getInstance().playSliding();
	}
}
