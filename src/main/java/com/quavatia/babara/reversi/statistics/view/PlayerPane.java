/*
 * Draws one player's panel beside the board: a stretched oval with a hidden highlight copy, an
 * AnimatedDisk with a "you" marker above it, and a number label for the disk count. turn, turnOn
 * and turnOff show the highlight and run or stop spinAction for the side in play. moveCenter,
 * moveDown and moveInit animate the pane between its home spot and the height movePositionY, while
 * the outOfScreen calls park it hidden past a screen edge until moveInit brings it back.
 */
package com.quavatia.babara.reversi.statistics.view;

import com.quavatia.babara.reversi.statistics.BoardLayout;
import com.quavatia.babara.util.ScreenUtils;
import com.quavatia.babara.widget.ScaledLabel;

public class PlayerPane extends org.a.g.f {
	private final float moveDuration = 0.3F, returnDuration = 0.2F;
	private final float enlargeScale = 1.3F;
	private final float outerMargin = 10.0F, innerMargin = 6.0F;
	private final float centerRatio = 0.5F;

	private int side = 0;
	private AnimatedDisk disk = null;
	private org.a.g.e countLabel = null;
	private org.a.g.g highlight = null;
	private org.a.g.g youMark = null;
	private org.a.a.a.c spinAction = null;
	private org.a.l.c diskPosition = null, homePosition = null;
	private boolean turnedOn = false, centerMoved = false;
	private float movePositionY = 0.0F;

	public PlayerPane(int side) {
		this.side = side;

		BoardLayout bl = BoardLayout.getInstance();
		float outer = ScreenUtils.dipToPixel(outerMargin);
		float inner = ScreenUtils.dipToPixel(innerMargin);

		// The pane is half the board wide and twice a disk tall; this AnimatedDisk is only
		// measured and never added.
		float width = bl.getBoardWidth() * 0.5F;
		AnimatedDisk sampleDisk = new AnimatedDisk();
		float height = sampleDisk.getContentSizeRef().b * 2.0F;

		// Small screens use a third of the inner margin, e.g. 12 pixels become 4.
		if (ScreenUtils.isSmallScreen())
			inner /= 3.0F;

		super.setAnchorPoint(0.5F, 0.0F);
		super.setContentSize(width, height);
		// side -1 sits on the left edge of the board, any other side on the right
		if (this.side == -1) {
			// Adding half the pane width to the left offset gives the stored x: a 320-wide board
			// at left offset 0 puts the left pane at 80, and the right pane at offsetRight minus
			// 80.
			this.homePosition = org.a.l.c.make(
					bl.getBoardOffsetLeft() + super.getContentSizeRef().a * 0.5F,
					bl.getBoardOffsetTop() + inner);
			super.setPosition(this.homePosition);
		} else {
			this.homePosition = org.a.l.c.make(
					bl.getBoardOffsetRight() - super.getContentSizeRef().a * 0.5F,
					bl.getBoardOffsetTop() + inner);
			super.setPosition(this.homePosition);
		}

		// Order matters: initDisk and initCountLabel read highlight's size, initYouMark reads the
		// disk and adds itself to it, and movePositionY below needs youMark.
		initPaneSprites();
		initDisk(outer);
		initCountLabel(outer);
		initYouMark();

		// Example: board height 320, bottom offset 40, pane height 100 and mark height 20 give 160
		// + 40 - 100 - 10 = 90.
		this.movePositionY = bl.getBoardHeight() * 0.5F + bl.getBoardOffsetBottom()
				- super.getContentSizeRef().b - youMark.getContentSizeRef().b * 0.5F;
	}

	private void initPaneSprites() {
		org.a.g.g oval = org.a.g.g.sprite("images/player_pane_oval.png");
		oval.setAnchorPoint(0.0F, 0.0F);
		oval.setPosition(0.0F, 0.0F);
		// Stretches the oval horizontally to the pane width; highlight copies its anchor, position
		// and scale so the two overlap exactly.
		oval.setScaleX(super.getContentSizeRef().a / oval.getContentSizeRef().a);
		super.addChild(oval);

		highlight = org.a.g.g.sprite("images/player_pane_oval_on.png");
		highlight.setAnchorPoint(oval.getAnchorPointRef());
		highlight.setPosition(oval.getPositionRef());
		highlight.setScaleX(oval.getScaleX());
		highlight.setVisible(false);
		super.addChild(highlight);
	}

	private void initDisk(float outer) {
		this.disk = new AnimatedDisk();
		this.diskPosition = org.a.l.c.make(
				this.disk.getContentSizeRef().a * 0.5F + outer * 2.0F,
				this.highlight.getContentSizeRef().b / 3.0F);
		this.disk.setAnchorPoint(0.5F, 0.0F);
		this.disk.setPosition(this.diskPosition);
		if (this.side == -1)
			this.disk.setFlipX(true);
		else
			this.disk.setFlipX(false);
		super.addChild(this.disk);

		this.spinAction = org.a.a.a.c.action(org.a.a.d.e.action(0.5F, org.a.l.c.zero(),
				this.disk.getContentSizeRef().b * 0.25F, 1));
	}

	private org.a.g.e createCountLabel() {
		return ScaledLabel.label("0123456789", "images/number_64x64.png", '.', 12, true);
	}

	private void initCountLabel(float outer) {
		this.countLabel = createCountLabel();
		this.countLabel.setAnchorPoint(1.0F, 0.0F);
		this.countLabel.setString(String.valueOf(0));
		// The label's x is the pane width less twice the outer margin, the same inset the disk
		// keeps from the left edge.
		this.countLabel.setPosition(super.getContentSizeRef().a - outer * 2.0F,
				this.highlight.getContentSizeRef().b * 0.5F);
		super.addChild(this.countLabel);
	}

	private void initYouMark() {
		this.youMark = org.a.g.g.sprite("images/mark_you.png");
		this.youMark.setAnchorPoint(0.5F, 0.0F);
		this.youMark.setPosition(this.disk.getContentSizeRef().a * 0.5F,
				this.disk.getContentSizeRef().b + this.youMark.getContentSizeRef().b * 0.125F);
		this.youMark.setVisible(false);
		this.disk.addChild(this.youMark);
	}

	public float getDiskTopPosition() {
		return this.diskPosition.b_3 + this.disk.getContentSizeRef().b;
	}

	public int getDiskType() {
		return this.disk.getType();
	}

	public float getMovePositionY() {
		return this.movePositionY;
	}

	public void hideYouMark() {
		this.youMark.setVisible(false);
	}

	public boolean isCenterMoved() {
		return this.centerMoved;
	}

	public boolean isVisibleYourMark() {
		return (this.youMark != null) && this.youMark.getVisible();
	}

	public void moveCenter() {
		this.centerMoved = true;

		org.a.a.d.f moveAction = org.a.a.d.f.action(
				this.moveDuration,
				org.a.l.c.make(ScreenUtils.getGameHalfWidth(), this.movePositionY));
		org.a.a.d.h scaleAction = org.a.a.d.h.action(this.moveDuration, this.enlargeScale);

		turnOn();

		super.runAction(org.a.a.d.j.actions(moveAction, scaleAction));
	}

	public void moveDown() {
		this.centerMoved = true;

		turnOn();

		org.a.a.d.f moveAction = org.a.a.d.f.action(
				this.moveDuration,
				org.a.l.c.make(this.homePosition.a, this.movePositionY));
		super.runAction(moveAction);
	}

	public void moveInit() {
		this.centerMoved = false;

		org.a.a.d.f moveAction = org.a.a.d.f.action(this.returnDuration, this.homePosition);
		org.a.a.d.h scaleAction = org.a.a.d.h.action(this.returnDuration, 1.0F);

		turnOff();

		// Visibility is restored here because outOfScreenLeft and outOfScreenRight hide the pane.
		super.setVisible(true);
		super.runAction(org.a.a.d.j.actions(moveAction, scaleAction));
	}

	public void outOfScreenLeft() {
		this.centerMoved = false;
		super.setVisible(false);
		// Uses the same half-width as homePosition, e.g. a 160-wide pane goes to -80 here and to
		// deviceWidth + 80 in outOfScreenRight, ready for moveInit to bring it back.
		super.setPosition(-this.centerRatio * super.getContentSizeRef().a,
				this.homePosition.b_3);
	}

	public void outOfScreenRight() {
		this.centerMoved = false;
		super.setVisible(false);
		super.setPosition(
				ScreenUtils.getDeviceWidth() + this.centerRatio * super.getContentSizeRef().a,
				this.homePosition.b_3);
	}

	public void showYouMark() {
		this.youMark.setVisible(true);
	}

	public void turn(int type) {
		// type is compared with side, so a pane for side -1 lights up only on turn(-1).
		if (this.side == type)
			turnOn();
		else
			turnOff();
	}

	public void turnOff() {
		// The turnedOn flag keeps spinAction from being started twice; turnOff also puts the disk
		// back at diskPosition, undoing any offset the stopped action left.
		if (this.turnedOn) {
			this.turnedOn = false;

			this.highlight.setVisible(false);
			this.disk.stopAction(this.spinAction);
			this.disk.setPosition(this.diskPosition);
		}
	}

	public void turnOn() {
		if (!this.turnedOn) {
			this.turnedOn = true;

			this.highlight.setVisible(true);
			this.disk.runAction(this.spinAction);
		}
	}

	public void updateCount(int count) {
		this.countLabel.setString(String.valueOf(count));
	}

	public void updateDisk(int type) {
		this.disk.update(type);
	}
}
