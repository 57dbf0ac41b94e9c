/*
 * Builds a fixed-size pane with a player's disk at the top centre and three rows below it for the
 * win, draw and lose counts. Each row is a caption drawn on a background sprite, followed by a
 * number label to its right. The constructor must call initDisk before initRows, because the rows
 * are placed from the disk's position and size. update writes the three Triplet fields into the
 * number labels. A "you" mark is created on the first showYouMark, placed left of the disk, and
 * removed by hideYouMark.
 */
package com.quavatia.babara.reversi.statistics.view;

import com.quavatia.babara.reversi.R;
import com.quavatia.babara.reversi.statistics.Triplet;
import com.quavatia.babara.util.ScreenUtils;
import com.quavatia.babara.widget.ScaledLabel;

public class ResultCountPane extends org.a.g.f {

	/**
	 * All sizes are in dip and are converted with ScreenUtils.dipToPixel where they are used.
	 */
	private final float PANEL_WIDTH_DIP = 130f;
	private final float PANEL_HEIGHT_DIP = 150f;
	private final float MARGIN_DIP = 8f;
	private final float ROW_GAP_DIP = 3f;

	private final float LABEL_SIZE_DIP = 12f;

	private AnimatedDisk disk = null;
	private org.a.g.g yourMark = null;

	private org.a.g.e winLabel = null;
	private org.a.g.e drawLabel = null;
	private org.a.g.e loseLabel = null;

	public ResultCountPane() {
		super();
		super.setContentSize(ScreenUtils.dipToPixel(PANEL_WIDTH_DIP), ScreenUtils.dipToPixel(PANEL_HEIGHT_DIP));
		this.initDisk();
		this.initRows();
	}

	private org.a.g.e createNumberLabel(float borderHeight) {
		org.a.g.e label = ScaledLabel.label("0123456789", "images/number_64x64.png", '.', 12, false);
		// Scales the 64-unit glyphs to 12 dip; for example, if 12 dip is 24 px, the scale is 24/64
		// = 0.375.
		label.setScale(ScreenUtils.dipToPixel(LABEL_SIZE_DIP) / 64f);
		// The left-middle anchor lets the number start right after its caption box and centres it
		// on the row.
		label.setAnchorPoint(0f, 0.5f);
		// Shows 0 until update supplies real counts.
		label.setString("0");
		return label;
	}

	private void initDisk() {
		disk = new AnimatedDisk();
		disk.setAnchorPoint(0.5f, 1f);
		// With the top-centre anchor, the disk is horizontally centred and sits one margin below
		// the pane's top edge.
		disk.setPosition(super.getContentSizeRef().a / 2f, super.getContentSizeRef().b - ScreenUtils.dipToPixel(MARGIN_DIP));
		super.addChild(disk);
	}

	private void addCaptionLabel(int stringIdResource, org.a.g.g border) {
		float fontSize = ScreenUtils.dipToPixel(LABEL_SIZE_DIP);
		String text = org.a.g.c.sharedDirector().getActivity().getString(stringIdResource);

		org.a.g.d label = org.a.g.d.makeLabel(text, "DroidSans", fontSize);
		// The caption is white and centred inside the border, so it moves with the border when the
		// row is positioned.
		label.setColor(new org.a.l.i(255, 255, 255));
		label.setAnchorPoint(0.5f, 0.5f);
		label.setPosition(border.getContentSizeRef().a / 2f, border.getContentSizeRef().b / 2f);
		border.addChild(label);

		// same text again, offset by half a unit
		org.a.g.d offsetLabel = org.a.g.d.makeLabel(text, "DroidSans", fontSize);
		offsetLabel.setColor(label.getColor());
		offsetLabel.setAnchorPoint(label.getAnchorPointRef());
		offsetLabel.setPosition(label.getPositionRef().a + 0.5f, label.getPositionRef().b_3 + 0.5f);
		// Both caption labels are children of the border rather than of the pane.
		border.addChild(offsetLabel);
	}

	private void initRows() {
		float rowGap = ScreenUtils.dipToPixel(ROW_GAP_DIP);
		float margin = ScreenUtils.dipToPixel(MARGIN_DIP);

		org.a.g.g winBorder = org.a.g.g.sprite("images/mark_bg.png");
		float labelHeight = winBorder.getContentSizeRef().b;
		winBorder.setAnchorPoint(0f, 1f);
		// The disk is anchored at its top, so its y minus its height is its bottom edge; the first
		// row starts one margin below that.
		winBorder.setPosition(margin, disk.getPositionRef().b_3 - disk.getContentSizeRef().b - margin);
		addCaptionLabel(R.string.win, winBorder);

		winLabel = createNumberLabel(labelHeight);
		// x is the border's left edge plus its width plus one row gap; y is the border's vertical
		// centre, since the border hangs from its top.
		winLabel.setPosition(winBorder.getPositionRef().a + winBorder.getContentSizeRef().a + rowGap, winBorder.getPositionRef().b_3 - winBorder.getContentSizeRef().b / 2f);

		// draw row below win row
		org.a.g.g drawBorder = org.a.g.g.sprite("images/mark_bg.png");
		drawBorder.setAnchorPoint(0f, 1f);
		// Each row's top is the previous row's top minus that row's height minus the row gap.
		drawBorder.setPosition(winBorder.getPositionRef().a, winBorder.getPositionRef().b_3 - winBorder.getContentSizeRef().b - rowGap);
		addCaptionLabel(R.string.draw, drawBorder);

		drawLabel = createNumberLabel(labelHeight);
		drawLabel.setPosition(drawBorder.getPositionRef().a + drawBorder.getContentSizeRef().a + rowGap, drawBorder.getPositionRef().b_3 - drawBorder.getContentSizeRef().b / 2f);

		// lose row below draw row
		org.a.g.g loseBorder = org.a.g.g.sprite("images/mark_bg.png");
		loseBorder.setAnchorPoint(0f, 1f);
		loseBorder.setPosition(drawBorder.getPositionRef().a, drawBorder.getPositionRef().b_3 - drawBorder.getContentSizeRef().b - rowGap);
		addCaptionLabel(R.string.lose, loseBorder);

		loseLabel = createNumberLabel(labelHeight);
		loseLabel.setPosition(loseBorder.getPositionRef().a + loseBorder.getContentSizeRef().a + rowGap, loseBorder.getPositionRef().b_3 - loseBorder.getContentSizeRef().b / 2f);

		// Nodes are attached only after every position has been computed; borders are added before
		// number labels.
		super.addChild(winBorder);
		super.addChild(drawBorder);
		super.addChild(loseBorder);
		super.addChild(winLabel);
		super.addChild(drawLabel);
		super.addChild(loseLabel);
	}

	/**
	 * The sprite object is kept, so a later showYouMark reuses it instead of creating a new one.
	 */
	public void hideYouMark() {
		if (yourMark != null) {
			yourMark.setVisible(false);
			super.removeChild(yourMark, true);
		}
	}

	public boolean isVisibleYourMark() {
		// Returns true only between a showYouMark and the next hideYouMark.
		return (yourMark != null && yourMark.getVisible());
	}

	public void setFlipDisk(boolean flip) {
		disk.setFlipX(flip);
	}

	public void showYouMark() {
		if (yourMark == null) {
			yourMark = org.a.g.g.sprite("images/mark_you.png");
			yourMark.setAnchorPoint(1f, 0.5f);
			// Right-anchored 4 dip left of the disk's left edge; y is the disk's top minus half
			// its height, which is its vertical middle.
			yourMark.setPosition(disk.getPositionRef().a - disk.getContentSizeRef().a / 2f - ScreenUtils.dipToPixel(4f), disk.getPositionRef().b_3 - disk.getContentSizeRef().b
					/ 2f);
		}
		yourMark.setVisible(true);
		// The mark is added on every call; StatisticsPanel.setYourType calls this only when the
		// mark is not already visible.
		super.addChild(yourMark);
	}

	public void update(Triplet statistics) {
		// A null argument leaves the previous counts on screen; first maps to win, middle to draw
		// and last to lose.
		if (statistics != null) {
			winLabel.setString(String.valueOf(statistics.first));
			drawLabel.setString(String.valueOf(statistics.middle));
			loseLabel.setString(String.valueOf(statistics.last));
		}
	}

	public void updateDisk(int type) {
		disk.update(type);
	}

}
