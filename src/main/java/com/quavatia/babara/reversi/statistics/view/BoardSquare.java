/*
 * Draws one board cell: a background sprite that switches between a normal and a "new" frame, a
 * HintDisk child for the piece or hint, and an invalid mark shown briefly. Its screen position
 * comes from row, column and BoardLayout, and it keeps a center point and bounding box for hit
 * tests. A flip runs one shared action chain on the disk, with state 1 marking it in progress
 * until the chain's callback sets state back to 0.
 */
package com.quavatia.babara.reversi.statistics.view;

import com.quavatia.babara.reversi.statistics.BoardLayout;
import com.quavatia.babara.util.ScreenUtils;

public class BoardSquare extends org.a.g.g {
	private final float changeDuration = 0.2F;
	private int type = 0;
	private int changingType = 0;
	private int state = 0;
	private boolean hint = false;
	private boolean isNewFlag = false;
	private int row = -1;
	private int column = -1;
	private HintDisk diskView = null;
	private org.a.g.h normalFrame = null, newFrame = null;
	private org.a.a.d.i changingAction = null;
	private org.a.g.g invalidMark = null;
	private org.a.a.d.i invalidAction = null;
	private org.a.l.c center = null;
	private org.a.l.d bounds = null;

	public BoardSquare() {
		super(isTinyScreen() ? "images/square_bg_tiny.png" : "images/square_bg.png");
		super.setAnchorPoint(0.0F, 1.0F);
	}

	public BoardSquare(int row, int column) {
		this(row, column, -1.0F, -1.0F);
	}

	public BoardSquare(int row, int column, float x, float y) {
		this();

		this.row = row;
		this.column = column;

		org.a.l.e s = super.getContentSizeRef();
		float halfWidth = s.a * 0.5F;
		float halfHeight = s.b * 0.5F;

		// normalFrame is read before any setNew call, so it holds the default background that
		// setNew(false) restores.
		this.normalFrame = super.displayedFrame();
		this.newFrame = createNewFrame();

		this.diskView = new HintDisk();
		this.diskView.setPosition(halfWidth, halfHeight);
		super.addChild(this.diskView);

		this.invalidMark = org.a.g.g.sprite(isTinyScreen() ? "images/square_invalid_tiny.png"
				: "images/square_invalid.png");
		this.invalidMark.setPosition(halfWidth, halfHeight);
		this.invalidMark.setVisible(false);
		super.addChild(this.invalidMark);
		// The steps call onShowInvalidMark and onHideInvalidMark by name, so renaming those
		// methods means changing these strings too.
		this.invalidAction = org.a.a.d.i.actions(
				org.a.a.c.a.action(this, "onShowInvalidMark"),
				org.a.a.d.b.action(0.2F),
				org.a.a.c.a.action(this, "onHideInvalidMark"));

		// -1 means the board offset from the layout is used
		BoardLayout bl = BoardLayout.getInstance();
		// Example: column 2, row 3, a 40 by 40 square and offsets 10 left and 400 top give posx 90
		// and posy 280; rows go down the screen by subtracting from the top offset.
		float boardOffsetLeft = x == -1.0F ? bl.getBoardOffsetLeft() : x;
		float posx = column * bl.getSquareWidth() + boardOffsetLeft;
		float boardOffsetTop = y == -1.0F ? bl.getBoardOffsetTop() : y;
		float posy = boardOffsetTop - row * bl.getSquareHeight();

		super.setPosition(posx, posy);

		// center and bounds are taken once from this position, so getCenterPosition and isTouched
		// do not follow later moves of the square.
		this.center = org.a.l.c.make(
				posx + super.getContentSizeRef().a * 0.5F,
				posy - super.getContentSizeRef().b * 0.5F);

		this.bounds = super.getBoundingBox();

		this.changingAction = org.a.a.d.i.actions(
				org.a.a.b.d.action(org.a.a.d.h.action(0.4F, 1.0F)),
				org.a.a.c.a.action(this, "onChangingAnimationCompleted"));
	}

	/**
	 * A device width of 480 counts as tiny and 500 or more does not; the constructors and
	 * createNewFrame choose the _tiny image files by this.
	 */
	private static boolean isTinyScreen() {
		return ScreenUtils.getDeviceWidth() < 500;
	}

	private org.a.g.h createNewFrame() {
		return org.a.g.g.sprite(isTinyScreen() ? "images/square_new_tiny.png" : "images/square_new.png")
				.displayedFrame();
	}

	public org.a.l.c getCenterPosition() {
		return this.center;
	}

	public int getColumn() {
		return this.column;
	}

	public int getRow() {
		return this.row;
	}

	public int getState() {
		return this.state;
	}

	public int getType() {
		return this.type;
	}

	public void hideHint() {
		if (this.hint) {
			this.hint = false;
			this.diskView.hideHint();
		}
	}

	/**
	 * Clears the hint and the new marker, then sets the type; setType forwards to diskView only
	 * when the type differs.
	 */
	public void init(int type) {
		hideHint();

		setNew(false);
		setType(type);
	}

	public boolean isHint() {
		return this.hint;
	}

	public boolean isInAnimation() {
		return this.state == 1;
	}

	public boolean isNew() {
		return this.isNewFlag;
	}

	public boolean isTouched(org.a.l.c p) {
		return org.a.l.d.containsPoint(this.bounds, p);
	}

	public void loadDisk(int player1DiskType, int player2DiskType) {
		this.diskView.load(player1DiskType, player2DiskType);
	}

	public void onChangingAnimationCompleted() {
		this.state = 0;
	}

	public void onHideInvalidMark() {
		this.invalidMark.setVisible(false);
	}

	public void onShowInvalidMark() {
		this.invalidMark.setVisible(true);
	}

	/**
	 * Empty squares (type 0) are ignored; otherwise the type is negated, e.g. 3 becomes -3, and
	 * the same changingAction instance is restarted after all earlier actions on the disk are
	 * stopped, so only one copy runs.
	 */
	public void runChangingAnimation() {
		if (this.type != 0) {
			this.state = 1;
			// the opposite side's disk type is the negated type
			this.changingType = (this.type * -1);

			this.diskView.stopAllActions();
			// Mirrors the disk only when the random value is even.
			this.diskView.setFlipX(org.a.m.b.a.random(0, 10) % 2 == 0);
			this.diskView.setScale(0.5F);

			setType(this.changingType);
			this.diskView.runAction(this.changingAction);
		}
	}

	public void setNew(boolean value) {
		if (this.isNewFlag != value) {
			this.isNewFlag = value;

			if (this.isNewFlag)
				super.setDisplayFrame(this.newFrame);
			else
				super.setDisplayFrame(this.normalFrame);
		}
	}

	public void setType(int type) {
		if (this.type != type) {
			this.type = type;
			this.diskView.setType(this.type);
		}
	}

	public void showHint(int type) {
		this.hint = true;
		this.diskView.showHint(type);
	}

	public void showInvalid() {
		super.runAction(this.invalidAction);
	}

	/**
	 * Ends a flip early and resets state without waiting for the callback; like
	 * runChangingAnimation it ignores type 0.
	 */
	public void stopChangingAnimation() {
		if (this.type != 0) {
			this.diskView.stopAllActions();
			onChangingAnimationCompleted();
		}
	}

	public void updateDisk(int player1DiskType, int player2DiskType) {
		this.diskView.update(this.type, player1DiskType, player2DiskType);
	}
}
