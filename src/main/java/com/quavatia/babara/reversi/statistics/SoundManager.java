/*
 * Keeps one shared instance that preloads the game's sound effects into the cocos2d SoundEngine
 * and plays them on request. init must be called before any play method, since the context and
 * engine are set only there. The plain play methods consult the sfx flag in Settings, while the
 * overloads taking a boolean let the caller decide. release frees the effects and the shared
 * engine, and purgeInstance does that and drops the instance.
 */
package com.quavatia.babara.reversi.statistics;

import android.content.Context;

import com.quavatia.babara.reversi.R;

import org.cocos2d.sound.SoundEngine;

public class SoundManager {
	
	private SoundManager() {
	}
	
	private Context context = null;
	private SoundEngine engine = null;
	
	private void playIfEnabled(int effectId) {
		if (Settings.getInstance().isSfxEnabled()) {
			engine.playEffect(context, effectId);
		}
	}
	
	private static SoundManager instance = null;
	public static SoundManager getInstance() {
		if (instance == null) {
			synchronized (SoundManager.class) {
				if (instance == null) {
					instance = new SoundManager();
				}
			}
		}
		return instance;
	}
	
	public static void purgeInstance() {
		// Releases the engine before dropping the instance, so the next getInstance starts with no
		// engine loaded.
		synchronized (SoundManager.class) {
			if (instance != null) {
				instance.release();
				instance = null;
			}
		}
	}
	
	public void init(Context context) {
		// Stores the application context, which lives as long as the process, rather than the
		// caller's context.
		this.context = context.getApplicationContext();
		loadSFX();
	}
	
	public void loadSFX() {
		// Guarded so repeated init calls preload only once; after release the engine is null and
		// loading runs again.
		if (null == engine) {
			engine = SoundEngine.sharedEngine();
			engine.preloadEffect(context, R.raw.sfx_button_click);

			engine.preloadEffect(context, R.raw.sfx_disk_babara);
			engine.preloadEffect(context, R.raw.sfx_disk_germ);
			engine.preloadEffect(context, R.raw.sfx_disk_planet);
			engine.preloadEffect(context, R.raw.sfx_disk_stone);
			engine.preloadEffect(context, R.raw.sfx_disk_iron);
			engine.preloadEffect(context, R.raw.sfx_disk_globefish);
			engine.preloadEffect(context, R.raw.sfx_disk_octopus);
			engine.preloadEffect(context, R.raw.sfx_disk_bird);
			engine.preloadEffect(context, R.raw.sfx_disk_owl);
			engine.preloadEffect(context, R.raw.sfx_disk_elephant);
			engine.preloadEffect(context, R.raw.sfx_disk_hippo);

			engine.preloadEffect(context, R.raw.sfx_game_over);
			engine.preloadEffect(context, R.raw.sfx_game_win);
			engine.preloadEffect(context, R.raw.sfx_invalid_beep);
			engine.preloadEffect(context, R.raw.sfx_disk_change);
			
			engine.preloadEffect(context, R.raw.sfx_restart);
			engine.preloadEffect(context, R.raw.sfx_sliding);
			engine.preloadEffect(context, R.raw.sfx_timer_beep);
		}
	}
	
	public void playButtonClick() {
		playIfEnabled(R.raw.sfx_button_click);
	}

	public void playButtonClick(boolean enable) {
		if (enable) {
			// Ignores Settings, and the engine must already be loaded.
			engine.playEffect(context, R.raw.sfx_button_click);
		}
	}
	
	public void playDisk(int type) {
		playDisk(type, Settings.getInstance().isSfxEnabled());
	}
	
	public void playDisk(int type, boolean enable) {
		if (enable) {
			// the second player's disk types are offset by 100
			switch (type) {
			// Types 0–9 and 100–109 map to the same effects, e.g. 3 and 103 both play the iron
			// sound; any other type plays nothing.
			case 0:
			case 100:
				engine.playEffect(context, R.raw.sfx_disk_babara);
				break;
			case 1:
			case 101:
				engine.playEffect(context, R.raw.sfx_disk_germ);
				break;
			case 2:
			case 102:
				engine.playEffect(context, R.raw.sfx_disk_planet);
				break;
			case 3:
			case 103:
				engine.playEffect(context, R.raw.sfx_disk_iron);
				break;
			case 4:
			case 104:
				engine.playEffect(context, R.raw.sfx_disk_globefish);
				break;
			case 5:
			case 105:
				engine.playEffect(context, R.raw.sfx_disk_octopus);
				break;
			case 6:
			case 106:
				engine.playEffect(context, R.raw.sfx_disk_bird);
				break;
			case 7:
			case 107:
				engine.playEffect(context, R.raw.sfx_disk_owl);
				break;
			case 8:
			case 108:
				engine.playEffect(context, R.raw.sfx_disk_elephant);
				break;
			case 9:
			case 109:
				engine.playEffect(context, R.raw.sfx_disk_hippo);
				break;
			}
		}
	}
	
	public void playDiskChange() {
		playIfEnabled(R.raw.sfx_disk_change);
	}
	
	public void playGameOver() {
		playIfEnabled(R.raw.sfx_game_over);
	}
	
	public void playGameWin() {
		playIfEnabled(R.raw.sfx_game_win);
	}
	
	public void playInvalidMove() {
		playIfEnabled(R.raw.sfx_invalid_beep);
	}
	
	public void playRestart() {
		playIfEnabled(R.raw.sfx_restart);
	}
	
	public void playSliding() {
		playIfEnabled(R.raw.sfx_sliding);
	}
	
	public void playTimerBeep() {
		playIfEnabled(R.raw.sfx_timer_beep);
	}
	
	public void release() {
		if (null != engine) {
			// Frees every preloaded effect before purging the shared engine, so a later loadSFX
			// fetches the shared engine again and preloads again.
			engine.realesAllEffects();
			SoundEngine.purgeSharedEngine();
			engine = null;
		}
		// After this, init must be called again before playing, since context is null.
		context = null;
	}
	
	public void stopSFX() {
		// Does nothing before loadSFX has run.
		if (null != engine) {
			engine.stopSound();
		}
	}
}
