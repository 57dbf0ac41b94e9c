/*
 * Lays out a title, a centred text block and a one-button menu from the top down, placing each
 * from the one above it. The back button and the back key both end in onBack, which tells the
 * callback and plays the subclass's click sound.
 */
package com.quavatia.babara.scene.layer;

import com.quavatia.babara.scene.BaseScene;
import com.quavatia.babara.util.ScreenUtils;
import com.quavatia.babara.widget.Menu;
import com.quavatia.babara.widget.TextBlock;

/**
 * A title, a message under it and a back button under the message. Subclasses make the title and
 * the button; the button's target is this layer and its selector "onBack".
 */
public abstract class SceneLayer extends BaseScene {

	public interface Callback {
		void onBaseAboutSceneClose();
	}

	private final float gapDip = 14;

	protected Callback callback = null;
	protected org.a.f.a backButton = null;

	/**
	 * The title's lower edge sits at two thirds of the device height; a null message leaves only
	 * the gap between title and button.
	 */
	public SceneLayer(int showActionType, Callback callback, String message) {
		super(showActionType);
		this.callback = callback;

		final float gap = ScreenUtils.dipToPixel(gapDip);
		// Example: a device 1200 pixels high puts top at 800. With a 28-pixel gap the text starts
		// at 772, and 100 pixels of text put the button's top at 644.
		final float top = ScreenUtils.getDeviceHeight() * 2 / 3f;
		super.addChild(createTitleSprite(top));

		TextBlock textBlock = new TextBlock();
		if (message != null)
			textBlock.addText(message);
		textBlock.init();
		textBlock.setAnchorPoint(0.5f, 1);
		textBlock.setPosition(ScreenUtils.getDeviceHalfWidth(), top - gap);
		super.addChild(textBlock);

		// With anchor y 1, the button's top edge sits a gap below the text's bottom edge.
		backButton = createBackButton(1, top - gap - textBlock.getContentScaledHeight() - gap);
		Menu menu = Menu.menu(backButton);
		menu.setIsTouchEnabled(true);
		menu.setAnchorPoint(0, 0);
		// The menu sits at the layer's origin, so the coordinates given to createBackButton are
		// the layer's own.
		menu.setPosition(0, 0);
		super.addChild(menu);
	}

	/**
	 * @param top the y of the title's lower edge
	 */
	protected abstract org.a.g.f createTitleSprite(float top);

	protected abstract org.a.f.a createBackButton(float anchorY, float y);

	protected abstract void playClickSound();

	public void onBack(Object sender) {
		if (callback != null)
			callback.onBaseAboutSceneClose();
		playClickSound();
	}

	@Override
	public boolean onBackPressed() {
		onBack(null);
		// This is always true, so the back key never passes on to the caller while this layer
		// handles it.
		return true;
	}
}
