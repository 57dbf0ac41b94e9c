/*
 * Holds at most one BaseScene layer over its fixed children. runScene detaches the old layer and
 * attaches the new one. It then calls the new layer's start hook, and its completion hook either
 * at once or at the end of the slide. Back presses are passed to the current layer.
 */
package com.quavatia.babara.scene;

import com.quavatia.babara.util.ScreenUtils;

/**
 * The root scene. Children added directly (the background) stay; runScene swaps the one layer shown
 * over them.
 */
public class Scene extends com.quavatia.babara.widget.BaseScene {

	private final float showDuration = 0.3f;

	private BaseScene currentLayer = null;

	public Scene() {
		super();
	}

	/**
	 * The previous layer is removed without cleanup, so it can be shown again later. The new layer
	 * slides in as its showActionType says; onSceneShowActionCompleted is called by name at the end
	 * of the slide, or at once for a layer shown in place.
	 */
	public void runScene(BaseScene layer) {
		if (currentLayer != null) {
			// A slide still running on the old layer must not finish when it comes back.
			currentLayer.stopAllActions();
			super.removeChild(currentLayer, false);
		}
		currentLayer = layer;
		super.addChild(layer);

		layer.onSceneShowActionStarted();
		if (layer.showActionType == 1 || layer.showActionType == 2) {
			// Example: on a device 720 pixels wide, a type 1 layer starts at x -720 and a type 2
			// layer at x 720; both move to (0, 0) in 0.3 s.
			float startX = (layer.showActionType == 1) ? -ScreenUtils.getDeviceWidth() : ScreenUtils.getDeviceWidth();
			layer.setPosition(startX, 0);
			layer.runAction(org.a.a.d.i.actions(
					org.a.a.b.d.action(org.a.a.d.f.action(showDuration, org.a.l.c.make(0, 0))),
					org.a.a.c.a.action(layer, "onSceneShowActionCompleted")));
		} else {
			layer.setPosition(0, 0);
			layer.onSceneShowActionCompleted();
		}
	}

	@Override
	public boolean onBackPressed() {
		// With no layer shown this returns false, leaving the key to the caller.
		return currentLayer != null && currentLayer.onBackPressed();
	}

	/**
	 * Holds the schedules and actions of the layers on this scene until onResume.
	 */
	public void onPause() {
		if (ar != null) {
			for (org.a.g.f child : ar)
				child.pauseSchedulerAndActions();
		}
	}

	public void onResume() {
		if (ar != null) {
			for (org.a.g.f child : ar)
				child.resumeSchedulerAndActions();
		}
	}
}
