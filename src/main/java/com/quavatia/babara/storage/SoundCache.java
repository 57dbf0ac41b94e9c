/*
 * Only the instance slot exists, and purgeInstance clears it under the class lock.
 */
package com.quavatia.babara.storage;

/**
 * Shared holder for loaded sounds. This game loads and releases its effects through SoundManager,
 * so nothing is held here and the purge at shutdown only drops the instance.
 */
public class SoundCache {

	protected static SoundCache instance = null;

	public static void purgeInstance() {
		synchronized (SoundCache.class) {
			instance = null;
		}
	}
}
