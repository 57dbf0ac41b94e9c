/*
 * Keeps five game settings as ints in the private "Settings" preferences, behind a lazily made
 * singleton. Each getter loads its value from preferences on its first call and then serves the
 * cached field, so a later change made to the preferences by other code is not seen until
 * purgeInstance drops the instance. Setters and update write the field first and the preferences
 * after. getPreferences takes its context from init or from its fallback.
 */
package com.quavatia.babara.reversi.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import org.a.g.c;

/**
 * Each setting is cached in memory after first use. -10 means "not loaded yet" and is ignored by
 * every setter.
 */
public class Settings {
	
	/**
	 * 1 means on; isSfxEnabled treats every other value, such as 0, as off.
	 */
	private final int defaultSfxEnabled = 1;
	private final int defaultDifficulty = 1;
	private final int defaultFirstMovePlayer = -1;
	/**
	 * Player 2's default of 109 already carries the offset of 100 that getPlayer2DiskType adds to
	 * stored values below 100.
	 */
	private final int defaultPlayer1DiskType = 6;
	private final int defaultPlayer2DiskType = 109;
	
	private final String preferencesName = "Settings";
	private final String sfxKey = "enable_sfx";
	private final String firstMovePlayerKey = "first_move_player";
	private final String player1DiskTypeKey = "player_1_disk_type";
	private final String player2DiskTypeKey = "player_2_disk_type";
	private final String difficultyKey = "difficulty";
	
	private Settings() {
	}
	
	private Context context = null;
	/**
	 * Falls back to the director's activity when init was not called. With no context, getters
	 * return defaults and writes do not persist.
	 */
	private SharedPreferences getPreferences() {
		if (null == context) {
			// A context found here is kept, so the fallback is looked up only until it first
			// succeeds; a null result is tried again on the next call.
			context = c.sharedDirector().getActivity();
		}
		return (context != null) ? 
				context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE) : null;
	}
	
	private static Settings instance = null;
	/**
	 * The instance is built on first use, and the second check inside the lock keeps two racing
	 * callers from each making one.
	 */
	public static Settings getInstance() {
		if (instance == null) {
			synchronized (Settings.class) {
				if (instance == null) {
					instance = new Settings();
				}
			}
		}
		return instance;
	}
	
	public static void purgeInstance() {
		synchronized (Settings.class) {
			if (instance != null) {
				// Cleared so that a later instance resolves its context again.
				instance.context = null;
				// The cached values go with the instance, so the next getInstance reloads every
				// setting from preferences.
				instance = null;
			}
		}
	}
	
	/**
	 * -10 is the "not loaded" sentinel. Changing it means changing every check below.
	 */
	private int sfxSetting = -10;
	private int firstMovePlayer = -10;
	private int player1DiskType = -10;
	private int player2DiskType = -10;
	private int difficulty = -10;
	
	public void enableSfx(int enabled) {
		// Because -10 marks an unloaded value, a real setting of -10 can never be stored.
		if (-10 != enabled) {
			sfxSetting = enabled;
			SharedPreferences sharedPref = getPreferences();
			if (sharedPref != null) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt(sfxKey, sfxSetting);
				// apply() writes asynchronously; the in-memory value is already current.
				editor.apply();
			}
		}
	}
	
	public int getDifficulty() {
		if (difficulty == -10) {
			// The default is cached even when no preferences are found, so this getter does not
			// try again after a later init.
			difficulty = defaultDifficulty;
			SharedPreferences sharedPref = getPreferences();
			if (sharedPref != null) {
				difficulty = sharedPref.getInt(difficultyKey, defaultDifficulty);
			}
		}
		return difficulty;
	}
	
	public int getFirstMovePlayer() {
		if (firstMovePlayer == -10) {
			firstMovePlayer = defaultFirstMovePlayer;
			SharedPreferences sharedPref = getPreferences();
			if (sharedPref != null) {
				firstMovePlayer = sharedPref.getInt(firstMovePlayerKey, defaultFirstMovePlayer);
			}
		}
		return firstMovePlayer;
	}
	
	public int getPlayer1DiskType() {
		if (player1DiskType == -10) {
			player1DiskType = defaultPlayer1DiskType;
			SharedPreferences sharedPref = getPreferences();
			if (sharedPref != null) {
				player1DiskType = sharedPref.getInt(player1DiskTypeKey, defaultPlayer1DiskType);
			}
		}
		return player1DiskType;
	}
	
	public int getPlayer2DiskType() {
		if (player2DiskType == -10) {
			player2DiskType = defaultPlayer2DiskType;
			SharedPreferences sharedPref = getPreferences();
			if (sharedPref != null) {
				player2DiskType = sharedPref.getInt(player2DiskTypeKey, defaultPlayer2DiskType);
				// the second player's disk types are offset by 100
				if (player2DiskType < 100) {
					// Example: a stored 9 is returned and cached as 109, while a stored 109 is
					// kept as it is.
					player2DiskType += 100;
				}
			}
		}
		return player2DiskType;
	}
	
	public int getSfxEnabled() {
		if (sfxSetting == -10) {
			sfxSetting = defaultSfxEnabled;
			SharedPreferences sharedPref = getPreferences();
			if (sharedPref != null) {
				sfxSetting = sharedPref.getInt(sfxKey, defaultSfxEnabled);
			}
		}
		return sfxSetting;
	}
	
	public void init(Context context) {
		// The application context is kept so that no activity is held by this singleton.
		this.context = context.getApplicationContext();
	}
	
	public boolean isSfxEnabled() {
		return getSfxEnabled() == 1;
	}
	
	/**
	 * setDifficulty, setFirstMovePlayer and the two disk-type setters follow the enableSfx
	 * pattern: skip -10, cache the value, then apply it when preferences exist.
	 */
	public void setDifficulty(int difficulty) {
		if (difficulty != -10) {
			this.difficulty = difficulty;
			SharedPreferences sharedPref = getPreferences();
			if (sharedPref != null) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt(difficultyKey, this.difficulty);
				editor.apply();
			}
		}
	}
	
	public void setFirstMovePlayer(int firstMovePlayer) {
		if (firstMovePlayer != -10) {
			this.firstMovePlayer = firstMovePlayer;
			// The cache changes even when getPreferences returns null, so the value then lasts
			// only for this instance.
			SharedPreferences sharedPref = getPreferences();
			if (sharedPref != null) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt(firstMovePlayerKey, this.firstMovePlayer);
				editor.apply();
			}
		}
	}
	
	public void setPlayer1DiskType(int player1DiskType) {
		if (player1DiskType != -10) {
			this.player1DiskType = player1DiskType;
			SharedPreferences sharedPref = getPreferences();
			if (sharedPref != null) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt(player1DiskTypeKey, this.player1DiskType);
				editor.apply();
			}
		}
	}
	
	public void setPlayer2DiskType(int player2DiskType) {
		if (player2DiskType != -10) {
			this.player2DiskType = player2DiskType;
			SharedPreferences sharedPref = getPreferences();
			if (sharedPref != null) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt(player2DiskTypeKey, this.player2DiskType);
				editor.apply();
			}
		}
	}
	
	/**
	 * Any argument equal to -10 is left unchanged, and all changes go in one apply(). Unlike the
	 * single setters, nothing changes in memory when preferences are unavailable.
	 */
	public void update(int sfxEnabled, int difficulty, int firstMovePlayer, int player1DiskType, int player2DiskType) {
		SharedPreferences sharedPref = getPreferences();
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (sfxEnabled != -10) {
				sfxSetting = sfxEnabled;
				editor.putInt(sfxKey, sfxSetting);
			}
			if (difficulty != -10) {
				this.difficulty = difficulty;
				editor.putInt(difficultyKey, this.difficulty);
			}
			if (firstMovePlayer != -10) {
				this.firstMovePlayer = firstMovePlayer;
				editor.putInt(firstMovePlayerKey, this.firstMovePlayer);
			}
			if (player1DiskType != -10) {
				this.player1DiskType = player1DiskType;
				editor.putInt(player1DiskTypeKey, this.player1DiskType);
			}
			if (player2DiskType != -10) {
				this.player2DiskType = player2DiskType;
				editor.putInt(player2DiskTypeKey, this.player2DiskType);
			}
			// One apply covers all changed keys, so they reach the file together; with every
			// argument at -10, an empty edit is applied.
			editor.apply();
		}
	}
}
