// Stand-in for the Play Games real-time multiplayer API: one in-process room registry shared by
// every client object, every callback posted on the main looper; no network. The select-opponents
// and waiting-room screens are the host's: their Intents are plain and a test answers them.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class RealTimeMultiplayer {

	public static final int REAL_TIME_MESSAGE_FAILED = -1;

	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	private static final class Pending {
		final Invitation invitation;
		final Room room;
		final String playerId;

		Pending(Invitation invitation, Room room, String playerId) {
			this.invitation = invitation;
			this.room = room;
			this.playerId = playerId;
		}
	}

	private static final Map<String, Pending> invitations = new LinkedHashMap<String, Pending>();
	private static final Map<String, OnInvitationReceivedListener> invitationListeners =
			new HashMap<String, OnInvitationReceivedListener>();
	private static int lastId = 0;
	private static int lastToken = 0;

	/**
	 * With auto-match criteria, joins an open room of the same process with equal criteria, else
	 * opens a room; either way the caller gets onRoomCreated. Each invitee gets an invitation.
	 */
	public void create(GoogleApiClient apiClient, RoomConfig config) {
		Bundle criteria = config.autoMatchCriteria;
		Room room = criteria != null ? findAutoMatchRoom(apiClient, criteria) : null;
		if (room != null) {
			room.autoMatched++;
		} else {
			int needed = 1 + config.invitees.size()
					+ (criteria != null ? criteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS) : 0);
			room = new Room("room_" + (++lastId), criteria, needed);
		}
		Participant inviter = enter(room, apiClient, config, true);
		for (String playerId : config.invitees) {
			final Invitation invitation = new Invitation("invitation_" + (++lastId), inviter);
			invitations.put(invitation.getInvitationId(), new Pending(invitation, room, playerId));
			final OnInvitationReceivedListener listener = invitationListeners.get(playerId);
			if (listener != null) {
				post(() -> listener.onInvitationReceived(invitation));
			}
		}
	}

	/** Accepts the invitation named in the config; the caller gets onJoinedRoom. */
	public void join(GoogleApiClient apiClient, final RoomConfig config) {
		Pending pending = invitations.remove(config.invitationId);
		if (pending == null || pending.room.live().isEmpty()) {
			post(() -> config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_INTERNAL_ERROR, null));
			return;
		}
		enter(pending.room, apiClient, config, false);
	}

	/** The others get onPeerLeft and onPeersDisconnected; the caller gets onLeftRoom. */
	public void leave(GoogleApiClient apiClient, final RoomUpdateListener listener, final String roomId) {
		Room room = Room.registry.get(roomId);
		Room.Member member = room != null ? room.live(apiClient) : null;
		if (member != null) {
			depart(room, member, true);
		}
		post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
	}

	/** Returns the token, or REAL_TIME_MESSAGE_FAILED when sender or recipient is not in the room. */
	public int sendReliableMessage(GoogleApiClient apiClient, final ReliableMessageSentCallback callback,
			byte[] messageData, String roomId, final String recipientParticipantId) {
		if (!deliver(apiClient, messageData, roomId, recipientParticipantId)) {
			return REAL_TIME_MESSAGE_FAILED;
		}
		final int token = ++lastToken;
		if (callback != null) {
			// The callback always reports STATUS_OK because delivery happens at once; Play Games
			// can also report a failed send through this callback.
			post(() -> callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_OK, token, recipientParticipantId));
		}
		return token;
	}

	public int sendUnreliableMessage(GoogleApiClient apiClient, byte[] messageData, String roomId,
			String recipientParticipantId) {
		return deliver(apiClient, messageData, roomId, recipientParticipantId) ? GamesStatusCodes.STATUS_OK
				: REAL_TIME_MESSAGE_FAILED;
	}

	public int sendUnreliableMessage(GoogleApiClient apiClient, byte[] messageData, String roomId,
			List<String> recipientParticipantIds) {
		int status = GamesStatusCodes.STATUS_OK;
		for (String id : recipientParticipantIds) {
			if (!deliver(apiClient, messageData, roomId, id)) {
				status = REAL_TIME_MESSAGE_FAILED;
			}
		}
		return status;
	}

	public int sendUnreliableMessageToOthers(GoogleApiClient apiClient, byte[] messageData, String roomId) {
		Room room = Room.registry.get(roomId);
		if (room == null || room.live(apiClient) == null) {
			return REAL_TIME_MESSAGE_FAILED;
		}
		List<String> others = new ArrayList<String>();
		for (Room.Member m : room.live()) {
			if (m.client != apiClient) {
				others.add(m.participant.getParticipantId());
			}
		}
		return sendUnreliableMessage(apiClient, messageData, roomId, others);
	}

	/** The host's waiting room: extra Multiplayer.EXTRA_ROOM holds the room. */
	public Intent getWaitingRoomIntent(GoogleApiClient apiClient, Room room, int minParticipantsToStart) {
		return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
				.putExtra(Multiplayer.EXTRA_ROOM, room)
				.putExtra("min_participants_to_start", minParticipantsToStart);
	}

	/** The host's select-opponents screen. */
	public Intent getSelectOpponentsIntent(GoogleApiClient apiClient, int minPlayers, int maxPlayers) {
		return new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS")
				.putExtra("min_players", minPlayers)
				.putExtra("max_players", maxPlayers);
	}

	/** Stand-in plumbing for Games.Invitations. */
	public void setInvitationListener(GoogleApiClient apiClient, OnInvitationReceivedListener listener) {
		invitationListeners.put(apiClient.playerId, listener);
	}

	/** Stand-in plumbing for Games.Invitations: invitations to this player whose room is still open. */
	public ArrayList<Invitation> getPendingInvitations(GoogleApiClient apiClient) {
		ArrayList<Invitation> list = new ArrayList<Invitation>();
		for (Pending p : invitations.values()) {
			if (p.playerId.equals(apiClient.playerId) && !p.room.live().isEmpty()) {
				list.add(p.invitation);
			}
		}
		return list;
	}

	/**
	 * Stand-in plumbing for GoogleApiClient.disconnect(): the others in its rooms get
	 * onPeersDisconnected, and it gets onDisconnectedFromRoom where it was connected.
	 */
	public void disconnected(GoogleApiClient apiClient) {
		invitationListeners.remove(apiClient.playerId);
		for (final Room room : Room.registry.values()) {
			Room.Member member = room.live(apiClient);
			if (member != null) {
				depart(room, member, false);
				if (member.connected) {
					status(member, l -> l.onDisconnectedFromRoom(room));
				}
			}
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static void status(Room.Member member, final Consumer<RoomStatusUpdateListener> call) {
		final RoomStatusUpdateListener listener = member.config.statusListener;
		if (listener != null) {
			post(() -> call.accept(listener));
		}
	}

	/** Only rooms of the caller's own process (application) match, so rooms left over elsewhere never do. */
	private static Room findAutoMatchRoom(GoogleApiClient apiClient, Bundle criteria) {
		for (Room room : Room.registry.values()) {
			Bundle c = room.autoMatchCriteria;
			List<Room.Member> live = room.live();
			if (c != null && !room.connected && !live.isEmpty() && room.live(apiClient) == null
					&& live.get(0).client.appContext == apiClient.appContext
					&& c.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS) == criteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS)
					&& c.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS) == criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS)
					&& c.getLong("exclusive_bit_mask") == criteria.getLong("exclusive_bit_mask")
					&& room.autoMatched < c.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS)) {
				return room;
			}
		}
		return null;
	}

	private static Participant enter(final Room room, GoogleApiClient apiClient, final RoomConfig config,
			final boolean created) {
		Room.Member member = new Room.Member(
				new Participant("p_" + (room.members.size() + 1), apiClient.displayName), apiClient, config);
		List<Room.Member> peers = room.live();
		room.members.add(member);
		if (room.creatorId == null) {
			room.creatorId = member.participant.getParticipantId();
		}
		post(() -> {
			if (created) {
				config.updateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
			} else {
				config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
			}
		});
		if (!peers.isEmpty()) {
			final List<String> joined = Collections.singletonList(member.participant.getParticipantId());
			final List<String> others = new ArrayList<String>();
			for (Room.Member peer : peers) {
				others.add(peer.participant.getParticipantId());
				connect(room, peer);
				status(peer, l -> {
					l.onPeerJoined(room, joined);
					l.onPeersConnected(room, joined);
				});
			}
			connect(room, member);
			status(member, l -> {
				l.onPeerJoined(room, others);
				l.onPeersConnected(room, others);
			});
		}
		// onRoomConnected fires as soon as enough members are in, with no network connection to
		// wait for: a room made with one invitee and no criteria needs 2, so the invitee's join
		// connects it.
		if (!room.connected && room.live().size() >= room.needed) {
			room.connected = true;
			for (final Room.Member m : room.live()) {
				post(() -> m.config.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room));
			}
		}
		return member.participant;
	}

	private static void connect(final Room room, Room.Member member) {
		if (!member.connected) {
			member.connected = true;
			status(member, l -> l.onConnectedToRoom(room));
		}
	}

	private static void depart(final Room room, Room.Member member, final boolean left) {
		member.left = true;
		final List<String> ids = Collections.singletonList(member.participant.getParticipantId());
		for (Room.Member peer : room.live()) {
			status(peer, l -> {
				if (left) {
					l.onPeerLeft(room, ids);
				}
				l.onPeersDisconnected(room, ids);
			});
		}
	}

	private static boolean deliver(GoogleApiClient apiClient, byte[] messageData, String roomId, String recipientId) {
		Room room = Room.registry.get(roomId);
		Room.Member from = room != null ? room.live(apiClient) : null;
		Room.Member to = from != null ? room.live(recipientId) : null;
		if (to == null || to == from) {
			return false;
		}
		// Each recipient gets its own copy of the bytes, handed straight to its listener, with no
		// size limit and no loss even for unreliable sends, unlike Play Games.
		final RealTimeMessage message = new RealTimeMessage(messageData.clone());
		final RealTimeMessageReceivedListener listener = to.config.messageListener;
		if (listener != null) {
			post(() -> listener.onRealTimeMessageReceived(message));
		}
		return true;
	}
}
