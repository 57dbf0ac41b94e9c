// Stand-in for a Play Games room participant: an id and a display name, no images.
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

public class Participant {

	private final String participantId;
	private final String displayName;

	public Participant(String participantId, String displayName) {
		this.participantId = participantId;
		this.displayName = displayName;
	}

	public String getParticipantId() {
		return participantId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Uri getIconImageUri() {
		// Always Uri.EMPTY here, never the participant's image as Play Games gives.
		return Uri.EMPTY;
	}

	public Uri getHiResImageUri() {
		return Uri.EMPTY;
	}
}
