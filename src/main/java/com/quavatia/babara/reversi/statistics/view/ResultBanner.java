/*
 * Shows one of four result pictures in a banner that moves from the top of the screen down to a
 * target point and back up when hidden. The banner stays hidden until show, and onHideCompleted,
 * run at the end of hideAction, hides every picture and the banner again.
 */
package com.quavatia.babara.reversi.statistics.view;

import com.quavatia.babara.util.ScreenUtils;

public class ResultBanner extends org.a.g.f {
	/**
	 * The index here is the result value show expects: 0 game over, 1 win, 2 lose, 3 draw; any
	 * other value throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] labelImages = {
			"images/label_game_over.png", "images/label_you_win.png",
			"images/label_you_lose.png", "images/label_draw_game.png" };
	private final float initialScale = 0.5F;
	private final float hideDuration = 0.2F;

	private org.a.l.c initPosition = null, targetPosition = null;
	private org.a.a.b.d showAction = null;
	private org.a.a.d.i hideAction = null;
	private org.a.g.g[] labelSprites = null;

	public ResultBanner(float y) {
		this(ScreenUtils.getDeviceHalfWidth(), y, 0.5F, 0.0F);
	}

	public ResultBanner(float x, float y, float anchorX, float anchorY) {
		org.a.g.g base = org.a.g.g.sprite(this.labelImages[0]);
		super.setAnchorPoint(anchorX, anchorY);
		// The banner takes the size of the first picture, and every label is placed at the
		// banner's origin within that box.
		super.setContentSize(base.getContentSize().a, base.getContentSizeRef().b);
		super.setVisible(false);

		this.labelSprites = new org.a.g.g[this.labelImages.length];
		for (int i = 0; i < this.labelImages.length; i++) {
			this.labelSprites[i] = org.a.g.g.sprite(this.labelImages[i]);
			this.labelSprites[i].setAnchorPoint(0.0F, 0.0F);
			this.labelSprites[i].setPosition(0.0F, 0.0F);
			this.labelSprites[i].setVisible(false);
			super.addChild(this.labelSprites[i]);
		}

		// the banner starts at the top of the screen and slides down to the target
		this.initPosition = org.a.l.c.make(x, ScreenUtils.getDeviceHeight());
		this.targetPosition = org.a.l.c.make(x, y);

		this.showAction = org.a.a.b.d.action(
				org.a.a.d.f.action(0.5F, this.targetPosition));

		this.hideAction = org.a.a.d.i.actions(
				org.a.a.d.f.action(this.hideDuration, this.initPosition),
				org.a.a.c.a.action(this, "onHideCompleted"));

		super.setPosition(this.initPosition);
	}

	public org.a.l.c getInitPosition() {
		return this.initPosition;
	}

	public org.a.l.c getTargetPosition() {
		return this.targetPosition;
	}

	public void hide() {
		super.runAction(this.hideAction);
	}

	public void onHideCompleted() {
		for (int i = 0; i < this.labelImages.length; i++)
			this.labelSprites[i].setVisible(false);

		super.setVisible(false);
	}

	/**
	 * show only turns on its own label; a second show before hide leaves the earlier label visible
	 * too, since only onHideCompleted clears them.
	 */
	public void show(int result) {
		super.setVisible(true);
		this.labelSprites[result].setVisible(true);
		super.runAction(this.showAction);
	}
}
