// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the layer. Nothing is rendered.
package org.a.e;

import android.view.MotionEvent;

/**
 * Layer: window-sized, anchor (0.5, 0.5) used only as pivot. While touch-enabled and running it is
 * registered with the touch dispatcher through a() (a standard delegate unless a() is overridden).
 */
public class b extends org.a.g.f {
	private boolean touchEnabled;

	public b() {
		org.a.l.e s = org.a.g.c.sharedDirector().winSize();
		setRelativeAnchorPoint(false);
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(s.a, s.b);
	}

	public void setIsTouchEnabled(boolean on) {
		if (touchEnabled != on) {
			touchEnabled = on;
			if (isRunning()) {
				if (on)
					a();
				else
					org.a.c.d.sharedDispatcher().removeDelegate(this);
			}
		}
	}

	public void setIsAccelerometerEnabled(boolean on) {
		// No sensor input reaches the stand-in; the app only ever turns it off.
	}

	/** Registers this layer with the touch dispatcher. */
	protected void a() {
		org.a.c.d.sharedDispatcher().addDelegate(this, 0);
	}

	@Override
	public void onEnter() {
		if (touchEnabled)
			a();
		super.onEnter();
	}

	@Override
	public void onExit() {
		if (touchEnabled)
			org.a.c.d.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}
}
