/*
 * Customises the shared SceneLayer for the title screen by supplying its title sprite, its back
 * button and its sounds. SceneLayer calls the create hooks and the show-action callbacks; this
 * class adds a click sound, a sliding sound when the show action starts, and reveals the back
 * button once it finishes.
 */
package com.quavatia.babara.reversi.title;

import com.quavatia.babara.scene.layer.SceneLayer;
import com.quavatia.babara.util.ScreenUtils;
import com.quavatia.babara.reversi.statistics.SoundManager;
import com.quavatia.babara.reversi.ui.MenuButton;
import com.quavatia.babara.storage.ResourceCache;

import org.a.f.a;
import org.a.g.f;
import org.a.g.g;

public class TitleScene extends SceneLayer {

	public TitleScene(Callback callback, String message) {
		super(2, callback, message);
	}
	
	//////////////////////////////////////////////////////
	// create
	//////////////////////////////////////////////////////
	@Override
	protected f createTitleSprite(float top) {
		// main title
		final g title = g.sprite("images/main_title.png");
		title.setScale(ScreenUtils.getScaleRatio());
		title.setAnchorPoint(0.5F, 0.5F);
		// The centre anchor puts the sprite's bottom edge at top: its centre is raised by half the
		// scaled height.
		title.setPosition(ScreenUtils.getDeviceHalfWidth(), 
				(top + (title.getContentSizeRef().b * title.getScale()) / 2));
		return title;
	}
	
	@Override
	protected a createBackButton(float anchorY, float y) {
		final ResourceCache cache = ResourceCache.getInstance();
		final MenuButton button = new MenuButton(
			cache.get("button_back.png"), 
			cache.get("button_back_on.png"), 
			this, "onBack");
		button.setAnchorPoint(0.5F, anchorY);
		// With x anchor 0.5, the button starts with its right edge flush against the screen's
		// right edge and moves to the horizontal centre.
		button.setInitPosition(ScreenUtils.getDeviceWidth() - button.getContentSizeRef().a / 2, y); 
		button.setDestPosition(ScreenUtils.getDeviceHalfWidth(), y);
		return button;
	}
	
	//////////////////////////////////////////////////////
	// overriding SceneLayer
	//////////////////////////////////////////////////////
	@Override
	protected void playClickSound() {
		SoundManager.getInstance().playButtonClick();
	}
	
	//////////////////////////////////////////////////////
	// scene show action
	//////////////////////////////////////////////////////
	@Override
	public void onSceneShowActionCompleted() {
		// The cast assumes backButton holds the MenuButton built in createBackButton; it is
		// revealed only after the show action ends.
		super.onSceneShowActionCompleted();
		
		// show back button
		((MenuButton) backButton).show();
	}

	@Override
	public void onSceneShowActionStarted() {
		// The sliding sound starts together with the scene's show action.
		super.onSceneShowActionStarted();
		
		// sound
		SoundManager.getInstance().playSliding();
	}
}
