/*
 * Builds the main menu: a title, then nine image buttons whose start and destination positions are
 * computed once in the constructor, each bound to one of this scene's handler methods by name.
 * Every handler forwards to the optional MainMenuListener and then plays a click sound. The show
 * and exit hooks drive the buttons: show start makes the title visible and plays a sliding sound,
 * show completion calls show on every button, and exit hides the title and calls init on every
 * button.
 */
package com.quavatia.babara.reversi.menu.main;

import com.quavatia.babara.scene.BaseScene;
import com.quavatia.babara.util.ScreenUtils;
import com.quavatia.babara.reversi.statistics.SoundManager;
import com.quavatia.babara.reversi.ui.MenuButton;
import com.quavatia.babara.reversi.ui.TitleLayout;
import com.quavatia.babara.storage.ResourceCache;
import com.quavatia.babara.widget.Menu;

import org.a.g.g;

public class MainMenuScene extends BaseScene {
	private final float margin = 10;
	/**
	 * The first slideCount buttons form the centered column that slides in from the left; it must
	 * equal aboutIndex (6 with nine images) so that every button gets a position.
	 */
	private final int slideCount = 6;
	
	// Top-down order
	private final String[] normalImages = new String[] {
			"button_single_player.png",
			"button_two_player.png",
			"button_bluetooth_play.png",
			"button_multiplayer.png",
			"button_options.png",  
			"button_help.png", 
			"button_about.png", 
			"button_share.png", 
			"button_series.png"  
	};
	/**
	 * pressedImages and selectorNames must stay index-aligned with normalImages; layoutButtons
	 * reads all three at the same index, so a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] pressedImages = new String[] {
			"button_single_player_on.png",
			"button_two_player_on.png",
			"button_bluetooth_play_on.png",
			"button_multiplayer_on.png",
			"button_options_on.png",  
			"button_help_on.png", 
			"button_about_on.png", 
			"button_share_on.png", 
			"button_series_on.png"  
	};
	/**
	 * Each entry names one of this scene's public handlers below, such as onHelp for the help
	 * image.
	 */
	private final String[] selectorNames = new String[] {
			"onSinglePlayer",
			"onTwoPlayers",
			"onBlueToothTwoPlayers",
			"onMultiplayer",
			"onOptions",
			"onHelp",
			"onAbout",
			"onShare",
			"onAppList"
	};
	
	/**
	 * Counted from the end, so with nine images about is 6, share is 7 and appList is 8; these
	 * three are placed along the top edge instead of in the column.
	 */
	private final int aboutIndex = normalImages.length - 3;
	private final int shareIndex = normalImages.length - 2;
	private final int appListIndex = normalImages.length - 1;
	
	private g title = null;
	private Menu menu = null;
	private MenuButton[] buttons = null;
	
	private SoundManager sound = null;
	
	public static interface MainMenuListener {
		public void onMainSceneSinglePlayerGame();
		public void onMainSceneTwoPlayersGame();
		public void onMainSceneBluetoothTwoPlayers();
		public void onMainSceneMultiplayer();
		public void onMainSceneOptions();
		public void onMainSceneHelp();
		public void onMainSceneAbout();
		public void onMainSceneShare();
		public void onMainSceneAppList();
	}

	private MainMenuListener listener = null;

	public MainMenuScene(MainMenuListener listener) {
		super(1);
		this.listener = listener;
		sound = SoundManager.getInstance();
		
		// The title must exist before layoutButtons, which reads its position to start the column.
		title = TitleLayout.setupMainTitle(this);
		layoutButtons();
	}

	private void layoutButtons() {
		float titleY = title.getPositionRef().b_3;

		float yGap = ScreenUtils.dipToPixel(margin);
		float maxWidth = 0;

		ResourceCache rc = ResourceCache.getInstance();
		buttons = new MenuButton[normalImages.length];
		// First pass creates every button and keeps the largest content size in maxWidth, so the
		// column can share one left edge.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new MenuButton(rc.get(normalImages[i]), rc.get(pressedImages[i]), this, selectorNames[i]);
			if (buttons[i].getContentSizeRef().a > maxWidth)
				maxWidth = buttons[i].getContentSizeRef().a;
		}

		float y = titleY - yGap;
		float width = ScreenUtils.getGameWidth();
		// Centers a column of maxWidth; for example, game width 480 and maxWidth 200 give x = 140.
		float x = (width - maxWidth) / 2;
		// The first buttons slide in from the left, stacked below the title
		for (int i = 0; i < slideCount; i++) {
			buttons[i].setAnchorPoint(0, 1);
			// Starting x is the negative of the button's own size, so it starts left of x = 0 at
			// the same y as its destination.
			buttons[i].setInitPosition(-buttons[i].getContentSizeRef().a, y);
			buttons[i].setDestPosition(x, y);
			// Steps down by this button's size plus one gap; for example, titleY 700, gap 15 and
			// buttons 60 tall give y values 685, 610 and 535.
			y -= buttons[i].getContentSizeRef().b + yGap;
		}

		buttons[aboutIndex].setAnchorPoint(0, 1);
		// The gap is reused as a horizontal margin; the button starts above the device height and
		// ends one gap below it.
		buttons[aboutIndex].setInitPosition(yGap, ScreenUtils.getDeviceHeight() + buttons[aboutIndex].getContentSizeRef().b);
		buttons[aboutIndex].setDestPosition(yGap, ScreenUtils.getDeviceHeight() - yGap);

		buttons[shareIndex].setAnchorPoint(0.5f, 1);
		buttons[shareIndex].setInitPosition(ScreenUtils.getDeviceHalfWidth(), ScreenUtils.getDeviceHeight() + buttons[shareIndex].getContentSizeRef().b);
		// Below a device height of 500, the share destination is copied from its start, so it
		// stays above the top edge.
		if (ScreenUtils.getDeviceHeight() >= 500)
			buttons[shareIndex].setDestPosition(ScreenUtils.getDeviceHalfWidth(), ScreenUtils.getDeviceHeight() - yGap);
		else
			buttons[shareIndex].setDestPosition(buttons[shareIndex].getInitPosition().a, buttons[shareIndex].getInitPosition().b_3);
			
		// Anchor x of 1 lets the given x, game width minus gap, act as the button's right side.
		buttons[appListIndex].setAnchorPoint(1, 1);
		buttons[appListIndex].setInitPosition(ScreenUtils.getGameWidth() - yGap, ScreenUtils.getDeviceHeight() + buttons[appListIndex].getContentSizeRef().b);
		buttons[appListIndex].setDestPosition(ScreenUtils.getGameWidth() - yGap, ScreenUtils.getDeviceHeight() - yGap);

		// The menu sits at the origin, so button coordinates are used as given.
		menu = Menu.menu(buttons);
		menu.setIsTouchEnabled(true);
		menu.setAnchorPoint(0, 0);
		menu.setPosition(0, 0);
		super.addChild(menu);
	}

	/**
	 * A null listener skips the callback, but the click still plays.
	 */
	public void onAbout(Object sender) {
		if (listener != null)
			listener.onMainSceneAbout();
		sound.playButtonClick();
	}
	
	public void onAppList(Object sender) {
		if (listener != null)
			listener.onMainSceneAppList();
		sound.playButtonClick();
	}

	public void onBlueToothTwoPlayers(Object sender) {
		if (listener != null)
			listener.onMainSceneBluetoothTwoPlayers();
		sound.playButtonClick();
	}
	
	@Override
	public void onExit() {
		super.onExit();
		
		title.setVisible(false);
		// Calls init on every button so the next show begins from the same state.
		for (int i = 0; i < buttons.length; i++)
			buttons[i].init();
	}

	public void onHelp(Object sender) {
		if (listener != null)
			listener.onMainSceneHelp();
		sound.playButtonClick();
	}

	public void onMultiplayer(Object sender) {
		if (listener != null)
			listener.onMainSceneMultiplayer();
		sound.playButtonClick();
	}

	public void onOptions(Object sender) {
		if (listener != null)
			listener.onMainSceneOptions();
		sound.playButtonClick();
	}

	@Override
	public void onSceneShowActionCompleted() {
		super.onSceneShowActionCompleted();

		// Buttons are shown only after the scene's own show action completes.
		for (int i = 0; i < buttons.length; i++)
			buttons[i].show();
	}

	@Override
	public void onSceneShowActionStarted() {
		title.setVisible(true);
		super.onSceneShowActionStarted();
		SoundManager.getInstance().playSliding();
	}

	public void onShare(Object sender) {
		if (listener != null)
			listener.onMainSceneShare();
		sound.playButtonClick();
	}

	public void onSinglePlayer(Object sender) {
		if (listener != null)
			listener.onMainSceneSinglePlayerGame();
		sound.playButtonClick();
	}

	public void onTwoPlayers(Object sender) {
		if (listener != null)
			listener.onMainSceneTwoPlayersGame();
		sound.playButtonClick();
	}
}
