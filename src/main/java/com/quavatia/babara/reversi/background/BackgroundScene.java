/*
 * Builds a full-screen animated background: a stretched backdrop, earth and moon sprites drawn
 * above it, and shooting stars that fly downward between them. onEnter starts a repeating schedule
 * whose handler spawns one star per tick, and onExit stops it. Each star runs a move followed by a
 * callback action naming onRemoveShootingStar with the star as its data, so the star is detached
 * from this layer once its flight ends. Z-orders 0, 1 and 2 keep stars above the backdrop but
 * behind the earth and moon.
 */
package com.quavatia.babara.reversi.background;

import java.util.Locale;

import com.quavatia.babara.util.ScreenUtils;

import org.a.a.d.f;
import org.a.a.d.i;
import org.a.e.b;
import org.a.g.g;
import org.a.l.c;

public class BackgroundScene extends b {

	//////////////////////////////////////////////////////
	// constant
	//////////////////////////////////////////////////////
	private final int shootingStarImageCount = 3;
	private final float minStarDuration = 5.0F;
	private final float maxStarDuration = 10.0F;
	private final float minStarScale = 0.4F;
	private final float maxStarScale = 2.0F;
	private final float scheduleInterval = 8.0F;
	
	private final int backgroundZOrder = 0;
	private final int shootingStarZOrder = 1;
	private final int earthZOrder = 2;
	private final int moonZOrder = 2;
	
	//////////////////////////////////////////////////////
	// constructor
	//////////////////////////////////////////////////////
	public BackgroundScene() {
		
		super.setIsAccelerometerEnabled(false);
		super.setIsTouchEnabled(false);
		super.setAnchorPoint(0, 0);
		
		// background image
		final g background = g.sprite("images/bg.png");
		background.setAnchorPoint(0, 0);
		background.setPosition(0, 0);
		// X and Y are scaled separately so the backdrop exactly fills the screen, ignoring its
		// aspect ratio; e.g. a 1080-wide screen and a 540-wide image give scaleX 2.0.
		background.setScaleX(ScreenUtils.getDeviceWidth() / background.getContentSizeRef().a);
		background.setScaleY(ScreenUtils.getDeviceHeight() / background.getContentSizeRef().b);
		super.addChild(background, backgroundZOrder);

		// earth image
		final g earth = g.sprite("images/bg_earth.png");
		earth.setAnchorPoint(0, 0);
		earth.setScale(ScreenUtils.getScaleRatio());
		// With a bottom-left anchor, negative offsets push the earth past the bottom-left corner
		// by one twelfth of its scaled size.
		earth.setPosition(- earth.getContentScaledWidth() / 12, 
				- earth.getContentScaledHeight() / 12);
		super.addChild(earth, earthZOrder);
		
		// moon image
		final g moon = g.sprite("images/bg_moon.png");
		moon.setAnchorPoint(1, 1);
		moon.setScale(ScreenUtils.getScaleRatio());
		// With a top-right anchor, the moon's top-right corner sits inset from the screen corner
		// by one eighth of its scaled width and height.
		moon.setPosition(
			ScreenUtils.getDeviceWidth() - moon.getContentScaledWidth() / 8, 
			ScreenUtils.getDeviceHeight() - moon.getContentScaledHeight() / 8);
		super.addChild(moon, moonZOrder);
	}
	
	//////////////////////////////////////////////////////
	// scheduled
	//////////////////////////////////////////////////////
	public void onScheduleShootingStar(float dt) {
		spawnShootingStar();
	}
	
	//////////////////////////////////////////////////////
	// remove shooting star
	//////////////////////////////////////////////////////
	public void onRemoveShootingStar(Object sender, Object state) {
		// state is the star sprite handed to the callback action in spawnShootingStar, so only
		// that star is removed.
		super.removeChild((org.a.g.f) state, true);
	}
	
	//////////////////////////////////////////////////////
	// generate shooting star
	//////////////////////////////////////////////////////
	private void spawnShootingStar() {
		try {
			final int imageIndex = org.a.m.b.a.random(1, shootingStarImageCount);
			
			final g shootingStar = g.sprite(String.format(
					Locale.getDefault(), "images/bg_shooting_star_%1$d.png", imageIndex));
			shootingStar.setAnchorPoint(0.5F, 0);
			shootingStar.setScale(org.a.m.b.a.random(minStarScale, maxStarScale));				
			// Scaled height lets the start sit fully above the top edge and the end fully below
			// the bottom edge.
			final float height = shootingStar.getContentSizeRef().b * shootingStar.getScaleY();
			
			// position
			final float halfW = ScreenUtils.getDeviceHalfWidth();
			final float startX = org.a.m.b.a.random(-halfW, halfW); 
			// Start x lies in [-halfW, halfW] and end x in [halfW, width + halfW], so a star never
			// drifts left; e.g. width 800 gives start in [-400, 400] and end in [400, 1200].
			final float endX = org.a.m.b.a.random(halfW, ScreenUtils.getDeviceWidth()+ halfW);
			final float startY = ScreenUtils.getDeviceHeight() + height;
			
			final c startPos = c.ccp(startX, startY);
			final c endPos = c.ccp(endX, -height);
			// The rotation follows the start-to-end line, so the sprite, anchored at its bottom
			// centre, points along its path.
			final float rotate = c.ccpCalcRotate(endPos, startPos);
			
			shootingStar.setRotation(rotate);
			shootingStar.setPosition(startX, startY);
				
			// set move action with callback
			shootingStar.runAction(i.actions(
				f.action(org.a.m.b.a.random(minStarDuration, maxStarDuration), endPos), 
				org.a.a.c.c.action(this, "onRemoveShootingStar", shootingStar)));
				
			// add child
			super.addChild(shootingStar, shootingStarZOrder);
			
		} catch (Exception e) {
			// 何らかの理由で落ちた場合でもschedulerを外す(止まったまま)
			unschedule("onScheduleShootingStar");
		}
	}
	
	//////////////////////////////////////////////////////
	// overriding
	//////////////////////////////////////////////////////
	@Override
	public void onEnter() {
		super.onEnter();
		// The schedule fires every 8 seconds; the direct spawn makes the first star appear at once
		// instead of after one interval.
		schedule("onScheduleShootingStar", scheduleInterval);
		spawnShootingStar();
	}

	@Override
	public void onExit() {
		// Unscheduling first stops new stars from spawning while the layer leaves the scene.
		unschedule("onScheduleShootingStar");
		super.onExit();
	}
}
