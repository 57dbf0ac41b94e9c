/*
 * Gives every screen a show-slide type, optional show and back-key hooks, empty state
 * serialization and a single touch path. All four engine touch callbacks go through dispatchTouch.
 * It masks the action, picks the pointer, converts the position into a pooled point and passes it
 * to onProcessingTouchEvent; the point is returned to the pool when that call returns.
 */
package com.quavatia.babara.scene;

import android.view.MotionEvent;

import com.quavatia.babara.state.StateSerializable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The layer every screen extends. Scene.runScene shows it with the slide set by showActionType and
 * calls onSceneShowActionStarted before and onSceneShowActionCompleted after that slide. Its
 * touches arrive in onProcessingTouchEvent in GL coordinates.
 */
public abstract class BaseScene extends org.a.e.b implements StateSerializable {

	// 0: shown in place, 1: slides in from the left, 2: slides in from the right
	protected int showActionType = 0;

	public BaseScene(int showActionType) {
		this.showActionType = showActionType;
		super.setIsTouchEnabled(true);
	}

	public void onSceneShowActionStarted() {
	}

	public void onSceneShowActionCompleted() {
	}

	/**
	 * @return true when the scene handled the back key.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * @param action the masked MotionEvent action (down, up, move, cancel, pointer down/up)
	 * @return true when the touch was handled.
	 */
	public boolean onProcessingTouchEvent(int action, org.a.l.c point) {
		return false;
	}

	@Override
	public void serialize(ObjectOutputStream out) throws IOException {
	}

	@Override
	public void deserialize(ObjectInputStream in) throws IOException {
	}

	/**
	 * Pointer down and up events use the pointer that changed, the others the first pointer.
	 */
	private boolean dispatchTouch(MotionEvent event) {
		// The mask drops the pointer-index bits: a second finger going down gives 0x105, which
		// masks to ACTION_POINTER_DOWN (5), with getActionIndex 1.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int index = 0;
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
			index = event.getActionIndex();

		org.a.m.c.c<org.a.l.c> pointPool = org.a.l.a.c.getInstance().getCGPointPool();
		org.a.l.c point = pointPool.get();
		org.a.g.c.sharedDirector().convertToGL(event.getX(index), event.getY(index), point);
		boolean handled = onProcessingTouchEvent(action, point);
		// The point is handed back with free as soon as the handler returns, so a handler reads it
		// only during the call.
		pointPool.free(point);
		return handled;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		return dispatchTouch(event);
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		return dispatchTouch(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return dispatchTouch(event);
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		return dispatchTouch(event);
	}
}
