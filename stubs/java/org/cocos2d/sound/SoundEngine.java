// Stand-in for the 2D game engine's sound-effect engine (org.cocos2d.sound): effects play through android.media.SoundPool.
package org.cocos2d.sound;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/** Sound effects by raw resource id, loaded once into a SoundPool and played at full volume. */
public class SoundEngine {
	private static SoundEngine instance;

	private final SoundPool pool = new SoundPool.Builder().setMaxStreams(5).build();
	/** Raw resource id to sound id. */
	private final SparseIntArray sounds = new SparseIntArray();
	private int lastStream;

	public static synchronized SoundEngine sharedEngine() {
		if (instance == null)
			instance = new SoundEngine();
		return instance;
	}

	/** Drops the shared engine and frees its pool. */
	public static synchronized void purgeSharedEngine() {
		if (instance != null) {
			instance.pool.release();
			instance = null;
		}
	}

	public void preloadEffect(Context context, int resId) {
		if (sounds.indexOfKey(resId) < 0)
			sounds.put(resId, pool.load(context, resId, 1));
	}

	public void playEffect(Context context, int resId) {
		preloadEffect(context, resId);
		lastStream = pool.play(sounds.get(resId), 1f, 1f, 0, 0, 1f);
	}

	/** Unloads every effect (the name's spelling is the engine's). */
	public void realesAllEffects() {
		for (int n = 0; n < sounds.size(); n++)
			pool.unload(sounds.valueAt(n));
		sounds.clear();
	}

	/** Stops the effect played last. */
	public void stopSound() {
		if (lastStream != 0)
			pool.stop(lastStream);
	}
}
