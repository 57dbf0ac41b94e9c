/*
 * Static helpers that add two title images to a parent. One is the main title, centered near the
 * top, whose position callers use as a layout reference. The other is a small tinted, translucent
 * menu title in the top-right corner.
 */
package com.quavatia.babara.reversi.ui;

import com.quavatia.babara.storage.ResourceCache;
import com.quavatia.babara.util.ScreenUtils;

import org.a.g.f;
import org.a.g.g;
import org.a.l.i;

public class TitleLayout {

	private final static i titleColor = i.ccc3(0xA0, 0xB6, 0xD4);
	
	/**
	 * 메인화면에 나타나는 게임명을 보여줄 타이틀을 설정하는 처리. 반환값 위치를 기반으로 메뉴 버튼들을
	 * 배치하면 된다.
	 */
	public static g setupMainTitle(final f parent) {
		g main_title = g.sprite("images/main_title.png");
		// Starts at three quarters of the device height and subtracts a share of the unscaled .b
		// that grows with the screen class. With height 800, .b 160 and a normal screen, the
		// result is 600 - 100 = 500.
		float titleY = ScreenUtils.getDeviceHeight() - (ScreenUtils.getDeviceHeight() / 4);
	
		if (ScreenUtils.isTinyScreen())
			titleY -= (main_title.getContentSizeRef().b / 7f);
		else if (ScreenUtils.isSmallScreen())
			titleY -= (main_title.getContentSizeRef().b / 3f);
		else
			titleY -= (main_title.getContentSizeRef().b / 1.6f);

		main_title.setScale(ScreenUtils.getScaleRatio());
		main_title.setAnchorPoint(0.5f, 0f);
		main_title.setPosition(ScreenUtils.getDeviceHalfWidth(), titleY);

		parent.addChild(main_title);
		return main_title;

	}
	
	/**
	 * 메뉴 타이틀 이미지를 화면 우측 상단에 배치하는 처리.
	 * @return 화면 가장자리와의 여백
	 */
	public static float setupMenuTitle(final f parent, String imageName) {
		final g menuTitle = g.sprite(ResourceCache.getInstance().get(imageName));

		// The margin is a quarter of the unscaled .b, so a .b of 80 insets the title by 20 from
		// both edges.
		final float margin = menuTitle.getContentSizeRef().b / 4.0f;
		menuTitle.setAnchorPoint(1, 1);
		menuTitle.setPosition(ScreenUtils.getDeviceWidth() - margin, ScreenUtils.getDeviceHeight() - margin);
		menuTitle.setScale(0.7f);
		menuTitle.setColor(titleColor);
		menuTitle.setOpacity(120);
		
		parent.addChild(menuTitle, 0);
		return margin;
	}
}
