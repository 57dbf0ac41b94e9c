/*
 * A lazily made singleton posts each action to a main-looper Handler and uses a volatile flag to
 * track whether an action is queued or running.
 */
package com.quavatia.babara.storage;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one deferred action on the UI thread after the current event has been handled. isRunning
 * is true from run until the action has finished, and callers start nothing new meanwhile.
 */
public class IdleRunner {

	protected static IdleRunner instance = null;
	protected Handler handler = null;
	/**
	 * The flag is volatile because run may be called off the UI thread while the UI thread clears
	 * it.
	 */
	protected volatile boolean running = false;

	protected IdleRunner() {
		handler = new Handler(Looper.getMainLooper());
	}

	public static IdleRunner getInstance() {
		if (instance == null) {
			synchronized (IdleRunner.class) {
				if (instance == null) {
					instance = new IdleRunner();
				}
			}
		}
		return instance;
	}

	/**
	 * A pending action is dropped with the instance.
	 */
	public static void purgeInstance() {
		synchronized (IdleRunner.class) {
			if (instance != null) {
				instance.handler.removeCallbacksAndMessages(null);
				instance = null;
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void run(final Runnable action) {
		// The flag is set before posting, so isRunning is true at once for the caller; the finally
		// clears it even when the action throws.
		running = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					action.run();
				} finally {
					running = false;
				}
			}
		});
	}
}
