// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the director. Nothing is rendered.
package org.a.g;

import java.util.ArrayList;
import java.util.Iterator;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Director singleton. Its main loop runs on the UI thread through a Handler while the activity is
 * resumed and a view is attached: each tick applies a pending scene change, then steps the actions
 * and the schedules of every running node by the time passed since the last tick.
 */
public class c {
	/** The activity the director serves (set by the engine view, or by the app). */
	public static Activity a_4;

	private static c instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable loop = new Runnable() {
		public void run() {
			tick();
		}
	};
	/** Nodes that have actions or schedules. */
	private final ArrayList<f> targets = new ArrayList<f>();
	private View view;
	private boolean resumed, landscape, cleanupOld;
	private double interval = 1.0 / 60.0;
	private long last;
	private org.a.e.c running, next;

	public static synchronized c sharedDirector() {
		if (instance == null)
			instance = new c();
		return instance;
	}

	/** Ends the director: the running scene exits and is cleaned up, touch delegates and textures go. */
	public static synchronized void destroyInstance() {
		c d = instance;
		if (d == null)
			return;
		instance = null;
		d.handler.removeCallbacks(d.loop);
		if (d.running != null) {
			d.running.onExit();
			d.running.cleanup();
		}
		for (f n : d.targets)
			n.owner = null;
		d.targets.clear();
		org.a.c.d.sharedDispatcher().removeAllDelegates();
		k.purge();
		a_4 = null;
	}

	public Activity getActivity() {
		return a_4;
	}

	/** The GL view's size once it is laid out, the display's size before that. */
	public org.a.l.e winSize() {
		org.a.l.e s = new org.a.l.e();
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			s.a = view.getWidth();
			s.b = view.getHeight();
		} else {
			DisplayMetrics m = (a_4 != null ? a_4.getResources() : Resources.getSystem()).getDisplayMetrics();
			s.a = m.widthPixels;
			s.b = m.heightPixels;
		}
		return s;
	}

	/** View coordinates (origin top left) to GL coordinates (origin bottom left). */
	public void convertToGL(float x, float y, org.a.l.c out) {
		out.a = x;
		out.b_3 = winSize().b - y;
	}

	public org.a.e.c getRunningScene() {
		return running;
	}

	/** The scene enters on the next tick. */
	public void runWithScene(org.a.e.c scene) {
		next = scene;
		cleanupOld = false;
	}

	/** On the next tick the running scene exits and is cleaned up, and this one enters. */
	public void replaceScene(org.a.e.c scene) {
		next = scene;
		cleanupOld = true;
	}

	public void setLandscape(boolean on) {
		if (on != landscape) {
			landscape = on;
			if (a_4 != null)
				a_4.setRequestedOrientation(on ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void setDisplayFPS(boolean on) {
		// Nothing is drawn, so there is no frame-rate label to show.
	}

	/** Seconds between ticks of the main loop. */
	public void setAnimationInterval(double seconds) {
		interval = seconds;
	}

	public void attachInView(View v) {
		view = v;
		startLoop();
	}

	public void onPause() {
		resumed = false;
		handler.removeCallbacks(loop);
	}

	public void onResume() {
		resumed = true;
		startLoop();
	}

	/**
	 * The engine's director runs its loop from each frame the GL view draws, on the render thread;
	 * this one posts it through a Handler to the UI thread instead, so actions, schedules and
	 * their callbacks run on the UI thread.
	 */
	private void startLoop() {
		handler.removeCallbacks(loop);
		if (resumed && view != null) {
			last = SystemClock.uptimeMillis();
			handler.post(loop);
		}
	}

	private void tick() {
		handler.postDelayed(loop, Math.max(1L, Math.round(interval * 1000)));
		long now = SystemClock.uptimeMillis();
		float dt = Math.max(0, now - last) / 1000f;
		last = now;
		if (next != null) {
			org.a.e.c old = running;
			if (old != null) {
				old.onExit();
				if (cleanupOld)
					old.cleanup();
			}
			running = next;
			next = null;
			running.onEnter();
		}
		// All actions step first, then the schedules (the engine's scheduler order).
		f[] nodes = targets.toArray(new f[0]);
		for (f n : nodes)
			if (!n.paused)
				n.stepActions(dt);
		for (f n : nodes)
			if (!n.paused)
				n.stepTimers(dt);
		for (Iterator<f> it = targets.iterator(); it.hasNext();) {
			f n = it.next();
			if (n.actions.isEmpty() && n.timers.isEmpty()) {
				n.owner = null;
				it.remove();
			}
		}
	}

	/** Puts a node with actions or schedules under this director's scheduler. */
	void add(f n) {
		if (n.owner != this) {
			n.owner = this;
			targets.add(n);
		}
	}
}
