/*
 * Runs a real-time multiplayer match through Google Play Games services as a base activity for
 * subclasses. A match can start by auto-match, by picking opponents, or by accepting an
 * invitation. The entry actions quickGame, sendInvitation and showInvitation start sign-in first
 * when needed and record the request in pendingMode. Once signed in they create or join a room,
 * and the room callbacks open the waiting-room screen, whose result in onActivityResult sets
 * roomId and roomCreatorId and calls onRoomReady. Room fields and the participants map are filled
 * by peer callbacks and emptied only by leaveRoom. Invitations arriving before the scene is loaded
 * are parked in fields and replayed by onLayerLoadingCompleted.
 */
package com.quavatia.babara.multiplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.quavatia.babara.R;
import com.quavatia.babara.storage.IdleRunner;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the Play Games room, message and invitation listener interfaces itself, so this same
 * instance is passed as listener in every RoomConfig it builds and in registerInvitationListener.
 */
public abstract class MultiplayerActivity extends GameActivity implements
		RoomStatusUpdateListener, RoomUpdateListener,
		RealTimeMessageReceivedListener, OnInvitationReceivedListener {

	/**
	 * Snapshot of one participant, stored in the participants map under its participant id; it is
	 * an inner class because its constructor reads the enclosing activity's keepParticipants flag.
	 */
	public class ParticipantInfo {
		public String participantId = null;
		public String displayName = null;
		public String iconUrl = null;
		public String hiResUrl = null;

		/**
		 * True for the local player's own entry, added in onConnectedToRoom, and false for peers,
		 * so the broadcast sendRealTimeMessage overloads skip the local player.
		 */
		public boolean left = false;
		public Participant participant = null;

		protected ParticipantInfo(Participant p, boolean left) {
			participantId = p.getParticipantId();
			displayName = p.getDisplayName();
			iconUrl = p.getIconImageUri().toString();
			hiResUrl = p.getHiResImageUri().toString();
			this.left = left;

			// keepParticipants is read at construction, so changing it affects only entries
			// created afterwards.
			if (keepParticipants) {
				participant = p;
			}
		}
	}

	/**
	 * Values stored in pendingMode and matched in startPendingMode to choose which entry action to
	 * run again.
	 */
	protected final int MODE_QUICK_GAME = 10;
	protected final int MODE_SEND_INVITATION = 11;
	protected final int MODE_SHOW_INVITATION = 12;
	protected final int DEFAULT_MODE = MODE_QUICK_GAME;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to route each
	 * result.
	 */
	protected final int REQUEST_SELECT_OPPONENTS = 10000;
	protected final int REQUEST_INVITATION_INBOX = 10001;
	protected final int REQUEST_WAITING_ROOM = 10002;

	/**
	 * Set by onLayerLoadingCompleted and cleared by the next resumeScene call, which then skips
	 * the superclass resume once.
	 */
	protected boolean skipNextResume = false;
	protected boolean keepParticipants = false;
	protected boolean waitingRoomDismissed = false;
	/**
	 * Invitation id read after sign-in that waits for the scene to load; the two received fields
	 * below hold an invitation that came through the listener before the scene was loaded.
	 */
	protected String pendingInvitationId = null;
	protected String receivedInvitationId = null;
	protected String receivedInviterName = null;
	protected String roomCreatorId = null;
	protected String roomId = null;
	protected String myParticipantId = null;
	protected HashMap<String, ParticipantInfo> participants = new HashMap<String, ParticipantInfo>();
	/**
	 * While true, pickRoomCreator chooses the creator by highest participant id instead of using
	 * the room's creator id.
	 */
	protected boolean autoMatching = false;
	/**
	 * Set from participants.size() only when a participant is added, and reset to 0 by leaveRoom,
	 * so removals in onPeersDisconnected leave it at the largest size reached.
	 */
	protected int participantCount = 0;

	/*
	 * abstract functions implemented by subclasses
	 */

	protected abstract int getMinPlayers();

	protected abstract int getMaxPlayers();

	protected abstract void onRoomReady();

	protected abstract void onRoomClosed();

	/**
	 * For auto-matched rooms, returns the greatest participant id under String.compareTo, so
	 * clients holding the same participant set pick the same creator; for example "p_2" beats
	 * "p_10" because characters are compared one by one. With autoMatching false or an empty map
	 * it falls back to the room's creator id.
	 */
	protected String pickRoomCreator(Room room) {
		// if quick game, pick the player with the greatest id
		if (autoMatching && participants != null) {
			String maxId = null;
			for (Iterator<String> it = participants.keySet().iterator(); it
					.hasNext();) {
				String id = it.next();
				if (maxId == null || id.compareTo(maxId) > 0) {
					maxId = id;
				}
			}
			if (maxId != null) {
				return maxId;
			}
		}
		return room.getCreatorId();
	}

	protected abstract void onParticipantRemoved(ParticipantInfo participant);

	protected abstract void onMessageReceived(RealTimeMessage msg);
	
	/*
	 * helper functions
	 */

	private void showMessage(int resId) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(resId);
		alertDialog.setPositiveButton(R.string.babaralib_ok, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/*
	 * function called when a room could not be created, joined or connected
	 */
	protected void handleDisconnect() {
		// Room id and participants are left untouched; this only closes the superclass's exit
		// dialog and shows the disconnection message.
		super.dismissExitDialog();
		showMessage(R.string.babaralib_multiplayer_disconnected_from_room);
	}

	/*
	 * function called when player left (or all players left) game room
	 */
	protected void handleRoomLeft() {
		// leaveRoom() resets participantCount, so the room's size is kept first.
		int roomSize = participantCount;
		leaveRoom();

		onRoomClosed();

		// Because participantCount is not lowered by removals, a room that reached three players
		// and then fell below the minimum shows the all-players-left message.
		if (roomSize > 2) {
			showMessage(R.string.babaralib_multiplayer_all_player_left_room);
		} else {
			showMessage(R.string.babaralib_multiplayer_player_left_room);
		}
	}

	/*
	 * getter functions (or public functions)
	 */

	public String getMyParticipantId() {
		return myParticipantId;
	}

	public List<ParticipantInfo> getParticipantList() {
		// A new list is built from the map's values, so callers can change it without touching the
		// map; getParticipantMap instead returns the live map.
		return new ArrayList<ParticipantInfo>(participants.values());
	}

	public HashMap<String, ParticipantInfo> getParticipantMap() {
		return participants;
	}

	public String getRoomCreatorId() {
		return this.roomCreatorId;
	}

	public boolean isConnectedToRoom() {
		// roomId is set in onConnectedToRoom, onRoomConnected and the waiting-room OK result, and
		// cleared by leaveRoom.
		return (this.roomId != null);
	}

	public boolean isRoomCreator() {
		return isRoomCreator(myParticipantId);
	}

	public boolean isRoomCreator(String participantId) {
		return (this.roomCreatorId != null && this.roomCreatorId
				.equals(participantId));
	}

	public void keepParticipantReference(boolean keep) {
		keepParticipants = keep;
	}

	public void leaveRoom() {
		// The service is told to leave only when a room id is known, but local room state is reset
		// on every call, so a second call only clears fields that are already empty.
		if (roomId != null) {
			Games.RealTimeMultiplayer.leave(super.getApiClient(), this, roomId);
		}

		this.autoMatching = false;
		this.roomId = null;
		this.roomCreatorId = null;
		this.myParticipantId = null;
		this.participants.clear();
		this.participantCount = 0;
	}

	/*
	 * implement real time multiplayer
	 */

	private void handleSelectOpponentsResult(int response, Intent data) {
		// autoMatching stays false here even when auto-match criteria are added, so rooms from the
		// opponent picker keep the room's own creator id.
		this.autoMatching = false;

		if (response == Activity.RESULT_OK) {
			ArrayList<String> invitees = data
					.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

			int minAutoMatchingPlayers = data.getIntExtra(
					Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchingPlayers = data.getIntExtra(
					Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			Bundle autoMatchCriteria = null;
			// A minimum of 0 means only the chosen invitees are used; for example min 1 and max 2
			// adds one or two auto-matched players beside the invitees.
			if (minAutoMatchingPlayers > 0) {
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
						minAutoMatchingPlayers, maxAutoMatchingPlayers, 0);
			}

			RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
			rtmConfigBuilder.addPlayersToInvite(invitees);
			rtmConfigBuilder.setMessageReceivedListener(this);
			rtmConfigBuilder.setRoomStatusUpdateListener(this);
			if (autoMatchCriteria != null) { // auto matching
				rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			RoomConfig rtmConfig = rtmConfigBuilder.build();
			Games.RealTimeMultiplayer.create(this.gameHelper.getApiClient(), rtmConfig);

			super.beginWaiting();
		}
	}

	private void addParticipant(Participant p, boolean left) {
		// Null participants and ids already present are ignored, so repeated reports from
		// onPeerJoined and onPeersConnected keep one entry with its first left flag.
		if (p != null && !participants.containsKey(p.getParticipantId())) {
			participants.put(p.getParticipantId(), new ParticipantInfo(p, left));
			participantCount = participants.size();
		}
	}

	private void handleInvitationInboxResult(int response, Intent data) {
		if (response == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			Invitation invitation = bundle.getParcelable(Multiplayer.EXTRA_INVITATION);

			if (invitation != null) {
				String invitationId = invitation.getInvitationId();
				joinRoomByInvitation(invitationId);
			}
		}
	}

	private void showWaitingRoom(Room room) {
		waitingRoomDismissed = false;
		// getMinPlayers()-1 leaves out the local player; for example getMinPlayers() of 2 passes
		// 1.
		Intent intent = Games.RealTimeMultiplayer.getWaitingRoomIntent(
				this.gameHelper.getApiClient(), room, getMinPlayers()-1);

		// If the activity cannot be started, the exception is dropped and no waiting-room result
		// follows.
		try {
			startActivityForResult(intent, REQUEST_WAITING_ROOM);
		} catch (Exception ex) {}
	}

	private void joinRoomByInvitation(String invitationId) {
		this.autoMatching = false;

		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		roomConfigBuilder.setInvitationIdToAccept(invitationId);
		roomConfigBuilder.setMessageReceivedListener(this);
		roomConfigBuilder.setRoomStatusUpdateListener(this);
		RoomConfig roomConfig = roomConfigBuilder.build();
		Games.RealTimeMultiplayer.join(this.gameHelper.getApiClient(), roomConfig);

		// beginWaiting is posted to the UI thread, so it runs there whatever thread called this
		// method.
		super.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MultiplayerActivity.this.beginWaiting();
			}
		});
	}

	private void showInvitationDialog(String invitationId, String inviterName) {
		super.dismissExitDialog();

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.babaralib_multiplayer_inviting);
		alertDialog.setMessage(getString(R.string.babaralib_multiplayer_message_inviting, inviterName));
		// Yes opens the invitation inbox through showInvitation rather than joining directly, so
		// the user picks the invitation there.
		alertDialog.setPositiveButton(R.string.babaralib_yes, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				showInvitation();
			}
		});
		alertDialog.setNegativeButton(R.string.babaralib_no, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/*
	 * intercept onActivityResult
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// endWaiting runs first for every request code, and the result goes to the superclass and
		// gameHelper before the multiplayer codes are handled.
		super.endWaiting();

		super.onActivityResult(requestCode, resultCode, data);
		this.gameHelper.onActivityResult(requestCode, resultCode, data);

		// process gaming-related requests
		if (requestCode == REQUEST_SELECT_OPPONENTS) {
			handleSelectOpponentsResult(resultCode, data);
		} else if (requestCode == REQUEST_INVITATION_INBOX) {
			handleInvitationInboxResult(resultCode, data);
		} else if (requestCode == REQUEST_WAITING_ROOM) {
			// While waitingRoomDismissed is set, the result is ignored apart from clearing
			// autoMatching.
			if (waitingRoomDismissed) {
				this.autoMatching = false;
			} else if (resultCode == Activity.RESULT_OK) {
				Room room = data.getParcelableExtra(Multiplayer.EXTRA_ROOM);

				if (room != null) {
					this.roomId = room.getRoomId();
					// pickRoomCreator must run before autoMatching is cleared, because it reads
					// that flag to choose how the creator is picked.
					this.roomCreatorId = this.pickRoomCreator(room);
					this.autoMatching = false;

					// start game!
					onRoomReady();
				}
			} else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
				// Leaving from the waiting room and cancelling it both tear the room down through
				// leaveRoom without calling onRoomClosed.
				leaveRoom();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				leaveRoom();
			}
		}
	}

	/*
	 * implement listeners for real time multiplayer and invitations
	 */

	@Override
	public void onConnectedToRoom(Room room) {
		this.roomId = room.getRoomId();
		this.roomCreatorId = room.getCreatorId();
		this.myParticipantId = room.getParticipantId(Games.Players
				.getCurrentPlayerId(this.gameHelper.getApiClient()));
		// The local player is stored with left set to true so that broadcasts never send to
		// itself.
		addParticipant(room.getParticipant(this.myParticipantId), true);
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
		handleRoomLeft();
	}

	@Override
	public void onInvitationReceived(Invitation invitation) {
		String invitationId = invitation.getInvitationId();
		if (invitationId != null) {
			// Before the scene is loaded only the latest invitation is kept; a second one
			// overwrites the first.
			if (super.isSceneLoaded()) {
				showInvitationDialog(invitationId, invitation.getInviter()
						.getDisplayName());
			} else {
				receivedInvitationId = invitationId;
				receivedInviterName = invitation.getInviter().getDisplayName();
			}
		}
	}

	@Override
	public void onInvitationRemoved(String invitationId) {
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		super.endWaiting();

		if (statusCode != GamesStatusCodes.STATUS_OK) {
			handleDisconnect();
		} else {
			showWaitingRoom(room);
		}
	}

	@Override
	public void onLayerLoadingCompleted() {
		// The flag is set before the superclass call, so the next resumeScene skips the normal
		// resume while the invitation is handled.
		if (pendingInvitationId != null || receivedInvitationId != null) {
			this.skipNextResume = true;
		}

		super.onLayerLoadingCompleted();

		// A sign-in invitation takes priority; a listener invitation stored beside it stays in its
		// fields for a later call.
		if (pendingInvitationId != null) {
			joinRoomByInvitation(pendingInvitationId);
			pendingInvitationId = null;
		} else if (receivedInvitationId != null) {
			showInvitationDialog(receivedInvitationId, receivedInviterName);
			receivedInvitationId = null;
			receivedInviterName = null;
		}
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {
	}

	@Override
	public void onP2PConnected(String participantId) {
	}

	@Override
	public void onP2PDisconnected(String participantId) {
	}

	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
	}

	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
		if (room != null && participantIds != null && participantIds.size() > 0) {
			for (String p : participantIds) {
				addParticipant(room.getParticipant(p), false);
			}
		}
	}

	@Override
	public void onPeerLeft(Room room, List<String> participantIds) {
	}

	@Override
	public void onPeersConnected(Room room, List<String> participantIds) {
		if (room != null && participantIds != null && participantIds.size() > 0) {
			for (String p : participantIds) {
				addParticipant(room.getParticipant(p), false);
			}
		}
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> participantIds) {
		// Disconnect reports are ignored until a room id is set.
		if (roomId != null) {
			if (participantIds != null && participantIds.size() > 0) {
				for (String p : participantIds) {
					ParticipantInfo removedParticipant = participants.remove(p);
					if (removedParticipant != null) {
						// Each removed entry is reported to the subclass before the size check, so
						// onParticipantRemoved runs even when the room then closes.
						onParticipantRemoved(removedParticipant);
					}
				}

				// For example, with getMinPlayers() of 2 and two entries, one peer's disconnect
				// leaves one entry and closes the room.
				if (participants.size() < getMinPlayers()) {
					// room is abnormal, close current room
					handleRoomLeft();
				}
			}
		}
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm) {
		onMessageReceived(rtm);
	}

	@Override
	public void onRoomAutoMatching(Room room) {
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			handleDisconnect();
		} else if (room != null) {
			roomId = room.getRoomId();
			roomCreatorId = room.getCreatorId();
		} else {
			// A null room with an OK status leaves the room instead of reporting a disconnect.
			leaveRoom();
		}
	}

	@Override
	public void onRoomConnecting(Room room) {
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		super.endWaiting();

		if (statusCode != GamesStatusCodes.STATUS_OK) {
			handleDisconnect();
		} else {
			showWaitingRoom(room);
		}
	}

	/*
	 * handle sign-in events
	 */

	@Override
	public void onSignInSucceeded() {
		super.onSignInSucceeded();
		
		Games.Invitations.registerInvitationListener(this.gameHelper.getApiClient(), this);

		// The id is joined at once if the scene is loaded; otherwise it waits in
		// pendingInvitationId for onLayerLoadingCompleted.
		pendingInvitationId = gameHelper.getInvitationId();

		if (pendingInvitationId != null && super.isSceneLoaded()) {
			joinRoomByInvitation(pendingInvitationId);
			pendingInvitationId = null;
		}
	}

	/*
	 * other helper functions or actions
	 */

	@Override
	protected void resumeScene() {
		if (!this.skipNextResume) {
			super.resumeScene();
		}

		// The flag is cleared after every call, so it suppresses exactly one resume.
		this.skipNextResume = false;
	}

	@Override
	protected void onStop() {
		// Leaving before the superclass stop means stopping the activity ends any current match.
		this.leaveRoom();

		super.onStop();
	}

	@Override
	protected void startPendingMode() {
		// Any other pendingMode value does nothing.
		if (this.pendingMode == MODE_QUICK_GAME) {
			quickGame();
		} else if (this.pendingMode == MODE_SEND_INVITATION) {
			sendInvitation();
		} else if (this.pendingMode == MODE_SHOW_INVITATION) {
			showInvitation();
		}
	}

	public void quickGame() {
		// Runs only while IdleRunner is not running; when not signed in it records the mode and
		// starts sign-in so that startPendingMode can run it again.
		if (!IdleRunner.getInstance().isRunning()) {
			if (!this.gameHelper.isSignedIn()) {
				this.pendingMode = this.MODE_QUICK_GAME;
				beginSignIn();
			} else {
				IdleRunner.getInstance().run(new Runnable() {
					@Override
					public void run() {
						MultiplayerActivity.this.beginWaiting();

						// Set before the room is created so the later waiting-room result picks
						// the creator by participant id.
						MultiplayerActivity.this.autoMatching = true;

						// Criteria count opponents only: getMinPlayers() of 2 and getMaxPlayers()
						// of 4 ask for one to three other players.
						Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
							getMinPlayers()-1, getMaxPlayers()-1, 0);

						RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(MultiplayerActivity.this);
						rtmConfigBuilder.setMessageReceivedListener(MultiplayerActivity.this);
						rtmConfigBuilder.setRoomStatusUpdateListener(MultiplayerActivity.this);
						rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
						RoomConfig rtmConfig = rtmConfigBuilder.build();
						Games.RealTimeMultiplayer.create(MultiplayerActivity.this.gameHelper.getApiClient(), rtmConfig);
					}
				});
			}
		}
	}

	public void sendInvitation() {
		if (!IdleRunner.getInstance().isRunning()) {
			if (!this.gameHelper.isSignedIn()) {
				this.pendingMode = this.MODE_SEND_INVITATION;
				beginSignIn();
			} else {
				IdleRunner.getInstance().run(new Runnable() {
					@Override
					public void run() {
		 				// The picker's limits also leave out the local player, as in quickGame.
		 				Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(
								MultiplayerActivity.this.gameHelper.getApiClient(), getMinPlayers()-1,
								getMaxPlayers()-1);

						try {
							MultiplayerActivity.this.startActivityForResult(intent,
									REQUEST_SELECT_OPPONENTS);
						} catch (Exception ex) {}
					}
				});
			}
		}
	}

	public int sendRealTimeMessage(byte[] data, RealTimeMultiplayer.ReliableMessageSentCallback callback, String participantId) {
		// Returns the value from sendReliableMessage for one participant of the current room.
		return Games.RealTimeMultiplayer.sendReliableMessage(
				this.gameHelper.getApiClient(), callback, data, this.roomId, participantId);
	}

	public int sendRealTimeMessage(byte[] data, String participantId) {
		return Games.RealTimeMultiplayer.sendReliableMessage(
				this.gameHelper.getApiClient(), null, data, this.roomId, participantId);
	}

	public void sendRealTimeMessage(byte[] data) {
		// Sends one reliable message per entry whose left flag is false, which leaves out the
		// local player; the per-send return values are not collected.
		for (ParticipantInfo p : participants.values()) {
			if (!p.left) {
				Games.RealTimeMultiplayer.sendReliableMessage(
					this.gameHelper.getApiClient(), null, data, this.roomId, p.participantId);
			}
		}
	}

	public void sendRealTimeMessage(byte[] data, RealTimeMultiplayer.ReliableMessageSentCallback callback) {
		for (ParticipantInfo p : participants.values()) {
			if (!p.left) {
				Games.RealTimeMultiplayer.sendReliableMessage(
					this.gameHelper.getApiClient(), callback, data, this.roomId, p.participantId);
			}
		}
	}

	public int sendUnreliableMessage(byte[] data) {
		return Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(
				this.gameHelper.getApiClient(), data, this.roomId);
	}

	public int sendUnreliableMessage(byte[] data, String participantId) {
		return Games.RealTimeMultiplayer.sendUnreliableMessage(
				this.gameHelper.getApiClient(), data, this.roomId, participantId);
	}

	public int sendUnreliableMessage(byte[] data, List<String> participantIds) {
		return Games.RealTimeMultiplayer.sendUnreliableMessage(this.gameHelper.getApiClient(),
				data, this.roomId, participantIds);
	}

	public void showInvitation() {
		// Opens the invitation inbox behind the same idle, sign-in and pending-mode guard as
		// quickGame; its result reaches handleInvitationInboxResult.
		if (!IdleRunner.getInstance().isRunning()) {
			if (!this.gameHelper.isSignedIn()) {
				this.pendingMode = this.MODE_SHOW_INVITATION;
				beginSignIn();
			} else {
				IdleRunner.getInstance().run(new Runnable() {
					@Override
					public void run() {
						Intent intent = Games.Invitations.getInvitationInboxIntent(
								MultiplayerActivity.this.gameHelper.getApiClient());

						try {
							MultiplayerActivity.this.startActivityForResult(intent,
									REQUEST_INVITATION_INBOX);
						} catch (Exception ex) {}
					}
				});
			}
		}
	}

}
