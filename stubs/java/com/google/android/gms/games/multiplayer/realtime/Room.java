// Stand-in for a Play Games real-time room: a live entry of the stand-in's in-process registry.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Room implements Parcelable {

	/** Every room of the process by id; a parcelled room comes back as the same entry. */
	static final Map<String, Room> registry = new HashMap<String, Room>();

	/** One client that joined: its participant and listeners; left once it leaves or disconnects. */
	static final class Member {
		final Participant participant;
		final GoogleApiClient client;
		final RoomConfig config;
		boolean left = false;
		boolean connected = false;

		Member(Participant participant, GoogleApiClient client, RoomConfig config) {
			this.participant = participant;
			this.client = client;
			this.config = config;
		}
	}

	final String roomId;
	final Bundle autoMatchCriteria;
	/** Members needed before onRoomConnected: the creator, the invitees and the minimum auto-matched. */
	final int needed;
	final List<Member> members = new ArrayList<Member>();
	String creatorId = null;
	int autoMatched = 0;
	boolean connected = false;

	Room(String roomId, Bundle autoMatchCriteria, int needed) {
		this.roomId = roomId;
		this.autoMatchCriteria = autoMatchCriteria;
		this.needed = needed;
		registry.put(roomId, this);
	}

	public String getRoomId() {
		return roomId;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public String getParticipantId(String playerId) {
		String id = null;
		for (Member m : members) {
			if (m.client.playerId.equals(playerId)) {
				id = m.participant.getParticipantId();
			}
		}
		return id;
	}

	public Participant getParticipant(String participantId) {
		for (Member m : members) {
			if (m.participant.getParticipantId().equals(participantId)) {
				return m.participant;
			}
		}
		return null;
	}

	List<Member> live() {
		List<Member> list = new ArrayList<Member>();
		for (Member m : members) {
			if (!m.left) {
				list.add(m);
			}
		}
		return list;
	}

	Member live(GoogleApiClient client) {
		for (Member m : live()) {
			if (m.client == client) {
				return m;
			}
		}
		return null;
	}

	Member live(String participantId) {
		for (Member m : live()) {
			if (m.participant.getParticipantId().equals(participantId)) {
				return m;
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(roomId);
	}

	public static final Creator<Room> CREATOR = new Creator<Room>() {
		@Override
		public Room createFromParcel(Parcel in) {
			// A parcelled room is looked up by id in this process's registry, so it comes back
			// null in any other process; a real Room carries its data in the parcel.
			return registry.get(in.readString());
		}

		@Override
		public Room[] newArray(int size) {
			return new Room[size];
		}
	};
}
