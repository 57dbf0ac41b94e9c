// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the touch dispatcher.
package org.a.c;

import java.util.ArrayList;

import android.view.MotionEvent;

/**
 * Delivers the engine view's touches. Targeted delegates come first, by priority (lower first): one
 * whose ccTouchesBegan returns true claims that pointer and gets its later events; a swallowing
 * claimant stops delivery of those events. Standard delegates then get every event not swallowed.
 */
public class d {
	private static final d instance = new d();

	private final ArrayList<Handler> targeted = new ArrayList<Handler>();
	private final ArrayList<Handler> standard = new ArrayList<Handler>();

	private static final class Handler {
		final org.a.e.b layer;
		final int priority;
		final boolean swallows;
		final ArrayList<Integer> claimed = new ArrayList<Integer>();

		Handler(org.a.e.b layer, int priority, boolean swallows) {
			this.layer = layer;
			this.priority = priority;
			this.swallows = swallows;
		}
	}

	public static d sharedDispatcher() {
		return instance;
	}

	public void addTargetedDelegate(org.a.e.b layer, int priority, boolean swallowsTouches) {
		add(targeted, new Handler(layer, priority, swallowsTouches));
	}

	public void addDelegate(org.a.e.b layer, int priority) {
		add(standard, new Handler(layer, priority, false));
	}

	private void add(ArrayList<Handler> list, Handler h) {
		int i = 0;
		for (Handler x : list) {
			if (x.layer == h.layer)
				throw new IllegalArgumentException("Delegate already added to touch dispatcher.");
			if (x.priority < h.priority)
				i++;
		}
		list.add(i, h);
	}

	public void removeDelegate(org.a.e.b layer) {
		remove(targeted, layer);
		remove(standard, layer);
	}

	private static void remove(ArrayList<Handler> list, org.a.e.b layer) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).layer == layer) {
				list.remove(i);
				return;
			}
	}

	public void removeAllDelegates() {
		targeted.clear();
		standard.clear();
	}

	/** Dispatches one event; delegates removed meanwhile get no more of it. */
	public void touches(MotionEvent event) {
		int action = event.getActionMasked();
		Integer pid = event.getPointerId(event.getActionIndex());
		for (Handler h : targeted.toArray(new Handler[0])) {
			if (!targeted.contains(h))
				continue;
			boolean claimed = false;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				claimed = h.layer.ccTouchesBegan(event);
				if (claimed && !h.claimed.contains(pid))
					h.claimed.add(pid);
				break;
			case MotionEvent.ACTION_MOVE:
				if (h.claimed.contains(pid)) {
					claimed = true;
					h.layer.ccTouchesMoved(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (h.claimed.remove(pid)) {
					claimed = true;
					h.layer.ccTouchesEnded(event);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (h.claimed.remove(pid)) {
					claimed = true;
					h.layer.ccTouchesCancelled(event);
				}
				break;
			}
			if (claimed && h.swallows)
				return;
		}
		for (Handler h : standard.toArray(new Handler[0])) {
			if (!standard.contains(h))
				continue;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				h.layer.ccTouchesBegan(event);
				break;
			case MotionEvent.ACTION_MOVE:
				h.layer.ccTouchesMoved(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				h.layer.ccTouchesEnded(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				h.layer.ccTouchesCancelled(event);
				break;
			}
		}
	}
}
