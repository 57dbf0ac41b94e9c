// Stand-in for a Play Games real-time message: the bytes a peer sent.
package com.google.android.gms.games.multiplayer.realtime;

public final class RealTimeMessage {

	private final byte[] messageData;

	RealTimeMessage(byte[] messageData) {
		this.messageData = messageData;
	}

	/**
	 * Only the bytes here, with no sender id or reliability flag as in Play Games.
	 */
	public byte[] getMessageData() {
		return messageData;
	}
}
