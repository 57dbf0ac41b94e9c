// Stand-in for the Play Games sign-in helper (GameHelper of the samples' BaseGameUtils): sign-in
// succeeds locally, each helper signing in as its own player; no network, no sign-in screens.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

public class GameHelper {

	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private Activity activity;
	private final GoogleApiClient apiClient;
	private GameHelperListener listener = null;
	/** Signed in by the user and not signed out since: onStart connects again. */
	private boolean wantsSignIn = false;
	private String invitationId = null;

	public GameHelper(Activity activity, int clientsToUse) {
		this.activity = activity;
		// clientsToUse is ignored here, whereas GameHelper builds its client with the APIs it
		// names.
		apiClient = new GoogleApiClient(activity);
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public boolean isSignedIn() {
		return apiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		wantsSignIn = true;
		connect();
	}

	public void signOut() {
		wantsSignIn = false;
		invitationId = null;
		apiClient.disconnect();
	}

	/** The invitation the activity was started with (extra Multiplayer.EXTRA_INVITATION), read at sign-in. */
	public String getInvitationId() {
		return invitationId;
	}

	public void onStart(Activity act) {
		activity = act;
		// Reconnects only after a user-started sign-in, whereas GameHelper by default signs in on
		// every start.
		if (wantsSignIn) {
			connect();
		}
	}

	public void onStop() {
		apiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		// no sign-in screens here, so no result of theirs to take
	}

	private void connect() {
		apiClient.connect();
		// like the connection hint of a start from an invitation: taken once
		Intent intent = activity.getIntent();
		Invitation invitation = intent.getParcelableExtra(Multiplayer.EXTRA_INVITATION);
		invitationId = invitation != null ? invitation.getInvitationId() : null;
		if (invitation != null) {
			intent.removeExtra(Multiplayer.EXTRA_INVITATION);
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				// Sign-in always succeeds here, so onSignInFailed is never called.
				listener.onSignInSucceeded();
			}
		});
	}
}
