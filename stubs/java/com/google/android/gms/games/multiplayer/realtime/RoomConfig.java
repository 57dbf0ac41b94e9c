// Stand-in for the Play Games room configuration: listeners, invitees, auto-match criteria.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public final class RoomConfig {

	final RoomUpdateListener updateListener;
	RoomStatusUpdateListener statusListener = null;
	RealTimeMessageReceivedListener messageListener = null;
	final ArrayList<String> invitees = new ArrayList<String>();
	Bundle autoMatchCriteria = null;
	String invitationId = null;

	private RoomConfig(RoomUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public static final class Builder {

		private final RoomConfig config;

		private Builder(RoomUpdateListener listener) {
			config = new RoomConfig(listener);
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			config.invitees.addAll(playerIds);
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			config.autoMatchCriteria = criteria;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			config.invitationId = invitationId;
			return this;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			config.messageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			config.statusListener = listener;
			return this;
		}

		/**
		 * Returns the builder's single config object, so any later builder call still changes a
		 * config already built; the Play Games builder instead makes a new config on each build.
		 */
		public RoomConfig build() {
			return config;
		}
	}
}
