// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the scene-graph node. Nothing is rendered.
package org.a.g;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Node with position, anchor point, content size, scale, rotation, visibility, z-ordered children,
 * actions and schedules. Actions and schedules step only while the node is running (entered into
 * the running scene) and not paused.
 */
public class f {
	private static final Class<?>[] FLOAT = { float.class };

	/** Children, ordered by z; equal z keep the order they were added in. */
	protected List<f> ar = new ArrayList<f>();

	f parent;
	int z, tag = -1;
	final org.a.l.c pos = new org.a.l.c(), anchor = new org.a.l.c();
	final org.a.l.e size = new org.a.l.e();
	float scaleX = 1, scaleY = 1, rotation;
	boolean visible = true, relative = true, running, paused = true;
	final ArrayList<org.a.a.a.a> actions = new ArrayList<org.a.a.a.a>();
	final ArrayList<Timer> timers = new ArrayList<Timer>();
	/** The director whose scheduler steps this node, if any. */
	c owner;

	static final class Timer {
		String selector;
		org.a.a.d_2 callback;
		float interval, elapsed;
	}

	public f() {
	}

	// children

	public f addChild(f child) {
		return addChild(child, child.z, child.tag);
	}

	public f addChild(f child, int zOrder) {
		return addChild(child, zOrder, child.tag);
	}

	public f addChild(f child, int zOrder, int tag) {
		int i = 0;
		while (i < ar.size() && ar.get(i).z <= zOrder)
			i++;
		ar.add(i, child);
		child.z = zOrder;
		child.tag = tag;
		child.parent = this;
		if (running)
			child.onEnter();
		return this;
	}

	public void removeChild(f child, boolean cleanup) {
		if (!ar.contains(child))
			return;
		if (running)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent = null;
		ar.remove(child);
	}

	public int getChildCount() {
		return ar.size();
	}

	public void setParent(f p) {
		parent = p;
	}

	/** Stops every action and schedule of this node and its descendants. */
	public void cleanup() {
		stopAllActions();
		timers.clear();
		for (f child : ar.toArray(new f[0]))
			child.cleanup();
	}

	// geometry

	public void setPosition(float x, float y) {
		pos.a = x;
		pos.b_3 = y;
	}

	public void setPosition(org.a.l.c p) {
		setPosition(p.a, p.b_3);
	}

	public org.a.l.c getPositionRef() {
		return pos;
	}

	public void setAnchorPoint(float x, float y) {
		anchor.a = x;
		anchor.b_3 = y;
	}

	public void setAnchorPoint(org.a.l.c p) {
		setAnchorPoint(p.a, p.b_3);
	}

	public org.a.l.c getAnchorPointRef() {
		return anchor;
	}

	public org.a.l.e getContentSizeRef() {
		return size;
	}

	/** A copy of the content size. */
	public org.a.l.e getContentSize() {
		org.a.l.e s = new org.a.l.e();
		s.a = size.a;
		s.b = size.b;
		return s;
	}

	public void setContentSize(float w, float h) {
		size.a = w;
		size.b = h;
	}

	public void setContentSize(org.a.l.e s) {
		setContentSize(s.a, s.b);
	}

	public float getContentScaledWidth() {
		return size.a * scaleX;
	}

	public float getContentScaledHeight() {
		return size.b * scaleY;
	}

	/** When false the anchor point is only the pivot of scale and rotation, not of the position. */
	public void setRelativeAnchorPoint(boolean on) {
		relative = on;
	}

	public void setScale(float s) {
		scaleX = scaleY = s;
	}

	public float getScale() {
		return scaleX;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	/** Degrees, clockwise. */
	public void setRotation(float degrees) {
		rotation = degrees;
	}

	public void setVisible(boolean on) {
		visible = on;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setTag(int t) {
		tag = t;
	}

	public int getTag() {
		return tag;
	}

	/** Node-to-parent transform {a, b, c, d, tx, ty}: x' = a*x + c*y + tx, y' = b*x + d*y + ty. */
	float[] toParent() {
		double r = Math.toRadians(rotation);
		float cs = (float) Math.cos(r), sn = (float) Math.sin(r);
		float ax = anchor.a * size.a, ay = anchor.b_3 * size.b;
		float m0 = cs * scaleX, m1 = -sn * scaleX, m2 = sn * scaleY, m3 = cs * scaleY;
		float tx = pos.a - m0 * ax - m2 * ay, ty = pos.b_3 - m1 * ax - m3 * ay;
		if (!relative) {
			tx += ax;
			ty += ay;
		}
		return new float[] { m0, m1, m2, m3, tx, ty };
	}

	/** Node-to-world transform: this node's transform followed by each ancestor's. */
	float[] toWorld() {
		float[] t = toParent();
		for (f p = parent; p != null; p = p.parent) {
			float[] u = p.toParent();
			t = new float[] { t[0] * u[0] + t[1] * u[2], t[0] * u[1] + t[1] * u[3], t[2] * u[0] + t[3] * u[2],
					t[2] * u[1] + t[3] * u[3], t[4] * u[0] + t[5] * u[2] + u[4], t[4] * u[1] + t[5] * u[3] + u[5] };
		}
		return t;
	}

	/** The content rectangle in the parent's coordinates (a new rect each call). */
	public org.a.l.d getBoundingBox() {
		float[] t = toParent();
		float w = size.a, h = size.b;
		float[] xs = { t[4], t[0] * w + t[4], t[2] * h + t[4], t[0] * w + t[2] * h + t[4] };
		float[] ys = { t[5], t[1] * w + t[5], t[3] * h + t[5], t[1] * w + t[3] * h + t[5] };
		float minX = xs[0], maxX = xs[0], minY = ys[0], maxY = ys[0];
		for (int i = 1; i < 4; i++) {
			minX = Math.min(minX, xs[i]);
			maxX = Math.max(maxX, xs[i]);
			minY = Math.min(minY, ys[i]);
			maxY = Math.max(maxY, ys[i]);
		}
		org.a.l.d r = new org.a.l.d();
		r.a_4.a = minX;
		r.a_4.b_3 = minY;
		r.b.a = maxX - minX;
		r.b.b = maxY - minY;
		return r;
	}

	/** World (GL) point to this node's coordinates, written into out. */
	public void convertToNodeSpace(float x, float y, org.a.l.c out) {
		float[] t = toWorld();
		float det = t[0] * t[3] - t[1] * t[2], dx = x - t[4], dy = y - t[5];
		out.a = (t[3] * dx - t[2] * dy) / det;
		out.b_3 = (t[0] * dy - t[1] * dx) / det;
	}

	// actions

	/**
	 * Starts the action on this node; an action already running here starts over. A call from
	 * another thread is handed to the main loop's thread.
	 */
	public void runAction(final org.a.a.a.a action) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					runAction(action);
				}
			});
			return;
		}
		if (actions.remove(action))
			action.stop();
		actions.add(action);
		action.start(this);
		c.sharedDirector().add(this);
	}

	public void stopAction(org.a.a.a.a action) {
		if (actions.remove(action))
			action.stop();
	}

	public void stopAllActions() {
		org.a.a.a.a[] all = actions.toArray(new org.a.a.a.a[0]);
		actions.clear();
		for (org.a.a.a.a action : all)
			action.stop();
	}

	void stepActions(float dt) {
		for (org.a.a.a.a action : actions.toArray(new org.a.a.a.a[0])) {
			if (paused || !actions.contains(action))
				continue;
			action.step(dt);
			if (action.isDone() && actions.remove(action))
				action.stop();
		}
	}

	// schedules

	/** Calls this node's public void selector(float dt) every interval seconds (0: every tick). */
	public void schedule(String selector, float interval) {
		Timer t = null;
		for (Timer x : timers)
			if (selector.equals(x.selector))
				t = x;
		if (t == null) {
			t = new Timer();
			t.selector = selector;
			timers.add(t);
		}
		t.interval = interval;
		c.sharedDirector().add(this);
	}

	public void unschedule(String selector) {
		for (Timer x : timers.toArray(new Timer[0]))
			if (selector.equals(x.selector))
				timers.remove(x);
	}

	/** Calls callback.update(dt) every interval seconds (0: every tick). */
	public void schedule(org.a.a.d_2 callback, float interval) {
		Timer t = null;
		for (Timer x : timers)
			if (x.callback == callback)
				t = x;
		if (t == null) {
			t = new Timer();
			t.callback = callback;
			timers.add(t);
		}
		t.interval = interval;
		c.sharedDirector().add(this);
	}

	public void unschedule(org.a.a.d_2 callback) {
		for (Timer x : timers.toArray(new Timer[0]))
			if (x.callback == callback)
				timers.remove(x);
	}

	void stepTimers(float dt) {
		for (Timer t : timers.toArray(new Timer[0])) {
			if (paused || !timers.contains(t))
				continue;
			t.elapsed += dt;
			if (t.elapsed >= t.interval) {
				float passed = t.elapsed;
				t.elapsed = 0;
				if (t.callback != null)
					t.callback.update(passed);
				else
					org.a.a.c.a.invoke(this, t.selector, FLOAT, passed);
			}
		}
	}

	public void pauseSchedulerAndActions() {
		paused = true;
	}

	public void resumeSchedulerAndActions() {
		paused = false;
	}

	// lifecycle

	protected boolean isRunning() {
		return running;
	}

	/** Entering the running scene: children enter first, then this node's actions and schedules resume. */
	public void onEnter() {
		for (f child : ar.toArray(new f[0]))
			child.onEnter();
		paused = false;
		running = true;
	}

	public void onExit() {
		paused = true;
		running = false;
		for (f child : ar.toArray(new f[0]))
			child.onExit();
	}
}
