// Stand-in for the Play services API client: one local player, connected or not; no network.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.games.Games;

public class GoogleApiClient {

	private static int lastPlayer = 0;

	/** Stand-in plumbing: the player this client signs in as, and the process (app) it runs in. */
	public final String playerId;
	public final String displayName;
	public final Context appContext;
	private boolean connected = false;

	public GoogleApiClient(Context context) {
		int n = ++lastPlayer;
		playerId = "player_" + n;
		displayName = "Player " + n;
		appContext = context.getApplicationContext();
	}

	/**
	 * Connects at once with no callback, unlike the real client, whose connect is asynchronous and
	 * reports through its listeners.
	 */
	public void connect() {
		connected = true;
	}

	/** Leaves every room this client is in (the others are told) and drops its invitation listener. */
	public void disconnect() {
		if (connected) {
			connected = false;
			Games.RealTimeMultiplayer.disconnected(this);
		}
	}

	public boolean isConnected() {
		return connected;
	}
}
