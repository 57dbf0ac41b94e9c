/*
 * Lets the player pick who moves first with two views that act as radio buttons, and sends the
 * pick with the connection parameters. The views are found and wired in onCreate. onClick keeps
 * exactly one of them selected and mirrors the choice in firstMove, and onGameConnected adds
 * firstMove as "first_player".
 */
package com.quavatia.babara.reversi.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quavatia.babara.reversi.R;
import com.quavatia.babara.reversi.statistics.SoundManager;

/**
 * Adds a choice of who moves first to the library create-game dialog.
 */
public class ReversiBluetoothCreateGameDialog extends
		com.quavatia.babara.bluetooth2.BluetoothCreateGameDialog {

	private View meRadio = null;
	private View opponentRadio = null;
	// -1: I move first, 1: the opponent moves first
	private int firstMove = -1;

	public ReversiBluetoothCreateGameDialog(Activity context, int requestCode, Listener listener) {
		super(context, requestCode, listener);
		// The extra layout is set in the constructor, ahead of onCreate, where its radio views are
		// looked up.
		super.setAdditionalLayout(R.layout.bluetooth_create_game_view);
	}

	@Override
	protected void onGameConnected() {
		// Sends -1 or 1 under this key. It must be added before the base class finishes connecting
		// so that it is included.
		super.addParameter("first_player", firstMove);
		super.onGameConnected();
	}

	@Override
	public void onClick(View view) {
		// Base-class click handling runs first for its own views.
		super.onClick(view);
		// Other ids fall through untouched; both fields are set in onCreate, before the listeners
		// that lead here are attached.
		switch (view.getId()) {
		case R.id.radio_first_move_me:
			firstMove = -1;
			meRadio.setSelected(true);
			opponentRadio.setSelected(false);

			SoundManager.getInstance().playButtonClick();
			break;
		case R.id.radio_first_move_opponent:
			firstMove = 1;
			meRadio.setSelected(false);
			opponentRadio.setSelected(true);

			SoundManager.getInstance().playButtonClick();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		meRadio = findViewById(R.id.radio_first_move_me);
		// The system click sound is off because SoundManager plays the click only when sound
		// effects are enabled.
		meRadio.setSoundEffectsEnabled(false);
		// The initial selection matches firstMove = -1.
		meRadio.setSelected(true);
		meRadio.setOnClickListener(this);

		opponentRadio = findViewById(R.id.radio_first_move_opponent);
		// Its sound and starting state mirror meRadio, with this view unselected.
		opponentRadio.setSoundEffectsEnabled(false);
		opponentRadio.setSelected(false);
		opponentRadio.setOnClickListener(this);
	}
}
