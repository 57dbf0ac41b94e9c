/*
 * Creates the GameHelper in onPrepare and forwards onStart and onStop to it, so gameHelper must be
 * set before onStart runs. The helper reports sign-in results to this class through
 * GameHelperListener. The loading dialog is created on the first beginWaiting and reused after
 * that.
 */
package com.quavatia.babara.multiplayer;

import com.quavatia.babara.loading.GooglePlusLoadingDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;

/**
 * Adds Play Games sign-in to the base activity. An action asked for while signed out is stored in
 * pendingMode and replayed by startPendingMode once sign-in succeeds.
 */
public abstract class GameActivity extends BaseActivity implements GameHelper.GameHelperListener {

	protected GameHelper gameHelper = null;
	// 0: nothing pending
	protected int pendingMode = 0;
	protected GooglePlusLoadingDialog waitingDialog = null;

	protected abstract void startPendingMode();

	@Override
	protected void onPrepare() {
		gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
		gameHelper.setup(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		gameHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		gameHelper.onStop();
	}

	protected GoogleApiClient getApiClient() {
		return gameHelper.getApiClient();
	}

	public boolean isSignedIn() {
		return gameHelper.isSignedIn();
	}

	protected void beginSignIn() {
		gameHelper.beginUserInitiatedSignIn();
	}

	protected void signOut() {
		gameHelper.signOut();
	}

	@Override
	public void onSignInSucceeded() {
		if (pendingMode != 0) {
			// startPendingMode runs before the reset, so it can still read which mode was asked
			// for.
			startPendingMode();
			pendingMode = 0;
		}
	}

	@Override
	public void onSignInFailed() {
		// Clearing the mode here means a later, unrelated sign-in does not start the old action.
		pendingMode = 0;
	}

	/**
	 * Shows the loading dialog unless it is already showing.
	 */
	protected void beginWaiting() {
		if (waitingDialog == null) {
			waitingDialog = new GooglePlusLoadingDialog(this);
		}
		if (!waitingDialog.isShowing()) {
			waitingDialog.show();
		}
	}

	protected void endWaiting() {
		// The dialog object is kept after dismissal and shown again by the next beginWaiting.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}
}
