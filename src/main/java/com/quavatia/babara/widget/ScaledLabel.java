/*
 * Factory methods build a character-atlas label from an image and, when asked, multiply it by
 * ScreenUtils.getScaleRatio() so it follows the screen scale.
 */
package com.quavatia.babara.widget;

import org.a.g.g;

import com.quavatia.babara.util.ScreenUtils;

public class ScaledLabel extends org.a.g.e {

	protected ScaledLabel(CharSequence string, String atlas, int itemWidth, int itemHeight, char startCharMap, boolean scale) {
		super(string, atlas, itemWidth, itemHeight, startCharMap);

		if (scale) {
			super.setScale(ScreenUtils.getScaleRatio());
		}
	}

	public static org.a.g.e label(CharSequence string, String imgAtlas, char startCharMap, int widthCount) {
		return label(string, imgAtlas, startCharMap, widthCount, false);
	}

	/**
	 * The cell size comes from the atlas itself: a sprite is loaded only to be measured and is
	 * split into widthCount equal columns in one row. E.g. getContentSizeRef().a of 200 and .b of
	 * 30 with widthCount 10 give itemWidth 20 and itemHeight 30, truncated to int.
	 */
	public static org.a.g.e label(CharSequence string, String imgAtlas, char startCharMap, int widthCount, boolean scale) {
		g atlas = g.sprite(imgAtlas);
		int itemWidth = (int) (atlas.getContentSizeRef().a / widthCount);
		int itemHeight = (int) (atlas.getContentSizeRef().b);
		return new ScaledLabel(string, imgAtlas, itemWidth, itemHeight, startCharMap, scale);
	}

	public static org.a.g.e label(CharSequence string, String imgAtlas, int itemWidth, int itemHeight, char startCharMap) {
		return label(string, imgAtlas, itemWidth, itemHeight, startCharMap, false);
	}

	public static org.a.g.e label(CharSequence string, String imgAtlas, int itemWidth, int itemHeight, char startCharMap, boolean scale) {
		return new ScaledLabel(string, imgAtlas, itemWidth, itemHeight, startCharMap, scale);
	}
}
