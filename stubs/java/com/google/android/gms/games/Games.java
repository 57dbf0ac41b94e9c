// Stand-in for the Play Games entry points: players, invitations and real-time rooms, all in-process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {

	public static final String EXTRA_PLAYER_IDS = "players";

	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

	private Games() {
	}

	public static final class Players {
		public static String getCurrentPlayerId(GoogleApiClient apiClient) {
			// Reads the player id without checking that the client is connected, whereas Play
			// Games throws when the client is not connected.
			return apiClient.playerId;
		}
	}

	public static final class Invitations {
		/** Invitations sent to this client's player from now on reach the listener (posted on the main looper). */
		public static void registerInvitationListener(GoogleApiClient apiClient, OnInvitationReceivedListener listener) {
			RealTimeMultiplayer.setInvitationListener(apiClient, listener);
		}

		/** The host's inbox screen; extra "invitations" lists the player's pending invitations. */
		public static Intent getInvitationInboxIntent(GoogleApiClient apiClient) {
			return new Intent("com.google.android.gms.games.SHOW_INVITATIONS")
					.putParcelableArrayListExtra("invitations", RealTimeMultiplayer.getPendingInvitations(apiClient));
		}
	}
}
