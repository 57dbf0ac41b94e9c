/*
 * Keeps win, draw and loss counts for single play and for each side of two-player play in a
 * private SharedPreferences file named "Statistics". Each getter loads its mode's Triplet once and
 * caches it; callers change the returned object and then call the matching update method to write
 * it back with apply(). Reset methods zero a cached record and write it, but only if its getter
 * has run. Preferences are reached through the director's current activity; when that is null,
 * loads keep the Triplet's initial values and writes are skipped.
 */
package com.quavatia.babara.reversi.statistics;

import android.app.Activity;
import android.content.SharedPreferences;

import org.a.g.c;

public class StatisticsManager {

	//////////////////////////////////////////////////////
	// constant
	//////////////////////////////////////////////////////
	private final String preferencesName = "Statistics";
	
	/**
	 * Keys map Triplet fields as first = wins, middle = draws, last = loses; the two-player groups
	 * below follow the same order.
	 */
	private final String singlePlayWinsKey = "single_play_wins"; 
	private final String singlePlayDrawsKey = "single_play_draws";
	private final String singlePlayLosesKey = "single_play_loses";
	
	private final String twoPlay1pWinsKey = "two_play_1p_wins";
	private final String twoPlay1pDrawsKey = "two_play_1p_draws";
	private final String twoPlay1pLosesKey = "two_play_1p_loses";
	
	private final String twoPlay2pWinsKey = "two_play_2p_wins";
	private final String twoPlay2pDrawsKey = "two_play_2p_draws";
	private final String twoPlay2pLosesKey = "two_play_2p_loses";
	
	/**
	 * Returns null when the director has no activity; every caller checks before use.
	 */
	private SharedPreferences getPreferences() {
		final Activity activity = c.sharedDirector().getActivity();
		if (activity != null) {
			return activity.getSharedPreferences(preferencesName, Activity.MODE_PRIVATE);
		}
		return null;
	}
	
	//////////////////////////////////////////////////////
	// single play
	//////////////////////////////////////////////////////
	private Triplet singlePlayRecord = null;

	/**
	 * The record is cached even when preferences were unavailable, so a later call will not retry
	 * loading. Missing keys read as 0, and each call returns the same object, so caller changes
	 * are what updateSinglePlay writes.
	 */
	public Triplet getSinglePlay() {
		if (singlePlayRecord == null) {
			singlePlayRecord = new Triplet();

			SharedPreferences shared = getPreferences();
			if (shared != null) {
				singlePlayRecord.first = shared.getInt(singlePlayWinsKey, 0);
				singlePlayRecord.middle = shared.getInt(singlePlayDrawsKey, 0);
				singlePlayRecord.last = shared.getInt(singlePlayLosesKey, 0);
			}
		}
		return singlePlayRecord;
	}
	
	
	//////////////////////////////////////////////////////
	// two play 1p
	//////////////////////////////////////////////////////
	private Triplet twoPlay1pRecord = null;

	/**
	 * Same lazy, cached loading as getSinglePlay, for the first player in two-player play.
	 */
	public Triplet getTwoPlay1P() {
		if (twoPlay1pRecord == null) {
			twoPlay1pRecord = new Triplet();

			SharedPreferences shared = getPreferences();
			if (shared != null) {
				twoPlay1pRecord.first = shared.getInt(twoPlay1pWinsKey, 0);
				twoPlay1pRecord.middle = shared.getInt(twoPlay1pDrawsKey, 0);
				twoPlay1pRecord.last = shared.getInt(twoPlay1pLosesKey, 0);
			}
		}
		return twoPlay1pRecord;
	}
	
	
	//////////////////////////////////////////////////////
	// two play 2p
	//////////////////////////////////////////////////////
	private Triplet twoPlay2pRecord = null;

	/**
	 * Same lazy, cached loading as getSinglePlay, for the second player in two-player play.
	 */
	public Triplet getTwoPlay2P() {
		if (twoPlay2pRecord == null) {
			twoPlay2pRecord = new Triplet();

			SharedPreferences shared = getPreferences();
			if (shared != null) {
				twoPlay2pRecord.first = shared.getInt(twoPlay2pWinsKey, 0);
				twoPlay2pRecord.middle = shared.getInt(twoPlay2pDrawsKey, 0);
				twoPlay2pRecord.last = shared.getInt(twoPlay2pLosesKey, 0);
			}
		}
		return twoPlay2pRecord;
	}
	
	
	//////////////////////////////////////////////////////
	// reset
	//////////////////////////////////////////////////////
	public void resetSinglePlay() {
		// If getSinglePlay was never called, nothing is zeroed and the stored values stay
		// untouched.
		if (singlePlayRecord != null) {
			singlePlayRecord.first = 0;
			singlePlayRecord.middle = 0;
			singlePlayRecord.last = 0;
			
			updateSinglePlay();
		}
	}

	public void resetTwoPlay1P() {
		if (twoPlay1pRecord != null) {
			twoPlay1pRecord.first = 0;
			twoPlay1pRecord.middle = 0;
			twoPlay1pRecord.last = 0;
			
			updateTwoPlay1P();
		}
	}

	public void resetTwoPlay2P() {
		if (twoPlay2pRecord != null) {
			twoPlay2pRecord.first = 0;
			twoPlay2pRecord.middle = 0;
			twoPlay2pRecord.last = 0;
			
			updateTwoPlay2P();
		}
	}
	
	//////////////////////////////////////////////////////
	// update
	//////////////////////////////////////////////////////
	public void updateSinglePlay() {
		// Writes nothing unless the record was loaded; apply() stores the change in memory and
		// saves it to disk in the background, returning no result.
		if (singlePlayRecord != null) {
			final SharedPreferences shared = getPreferences();
			if (shared != null) {
				final SharedPreferences.Editor editor = shared.edit();
				editor.putInt(singlePlayWinsKey, singlePlayRecord.first);
				editor.putInt(singlePlayDrawsKey, singlePlayRecord.middle);
				editor.putInt(singlePlayLosesKey, singlePlayRecord.last);
				editor.apply();
			}
		}		
	}

	public void updateTwoPlay1P() {
		if (twoPlay1pRecord != null) {
			final SharedPreferences shared = getPreferences();
			if (shared != null) {
				final SharedPreferences.Editor editor = shared.edit();
				editor.putInt(twoPlay1pWinsKey, twoPlay1pRecord.first);
				editor.putInt(twoPlay1pDrawsKey, twoPlay1pRecord.middle);
				editor.putInt(twoPlay1pLosesKey, twoPlay1pRecord.last);
				editor.apply();
			}
		}
	}

	public void updateTwoPlay2P() {
		if (twoPlay2pRecord != null) {
			final SharedPreferences shared = getPreferences();
			if (shared != null) {
				final SharedPreferences.Editor editor = shared.edit();
				editor.putInt(twoPlay2pWinsKey, twoPlay2pRecord.first);
				editor.putInt(twoPlay2pDrawsKey, twoPlay2pRecord.middle);
				editor.putInt(twoPlay2pLosesKey, twoPlay2pRecord.last);
				editor.apply();
			}
		}
	}
}
