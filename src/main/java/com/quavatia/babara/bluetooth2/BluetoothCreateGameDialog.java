/*
 * A full-screen dialog that lets the user set the local Bluetooth device name and then wait to
 * host a game. onCreate takes the shared BluetoothService instance, fills the name field and, only
 * when the service state is 0, attaches a GameHandler and starts the service. The create button
 * renames the device if needed, then either shows the waiting overlay or launches the discoverable
 * request. GameHandler turns service messages into Listener callbacks or toasts, passing along the
 * parameters map that callers fill through addParameter. When the dialog stops, the service is
 * stopped as well unless dismiss(true) asked to keep the connection.
 */
package com.quavatia.babara.bluetooth2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatia.babara.R;
import com.quavatia.babara.bluetooth.BluetoothService;

import java.util.HashMap;

public class BluetoothCreateGameDialog extends Dialog implements View.OnClickListener {
	/**
	 * Callbacks arrive through GameHandler, whose no-argument constructor binds it to the looper
	 * of the thread that ran onCreate.
	 */
	public interface Listener {
		public void onBluetoothCreateGameDialogDeviceConnected(BluetoothCreateGameDialog dialog, HashMap<String, Object> parameters);

		public void onBluetoothCreateGameDialogMessageSent(BluetoothCreateGameDialog dialog, HashMap<String, Object> parameters);

		public void onBluetoothCreateGameDialogMessageReceived(BluetoothCreateGameDialog dialog, byte[] message);
	}

	/**
	 * Installed only when the service was idle during onCreate; if the service was already
	 * running, none of these callbacks reach this dialog.
	 */
	private class GameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:	// state changed
					switch (msg.arg1) {
						case 3:	// connected
							onGameConnected();
							break;
					}
					break;
				case 5:	// message sent
					if (listener != null) {
						// Passes the dialog's parameters map, not the sent bytes; the map is null
						// unless addParameter was called.
						listener.onBluetoothCreateGameDialogMessageSent(BluetoothCreateGameDialog.this, parameters);
					}
					break;
				case 4:	// message received
					if (listener != null) {
						// msg.obj is cast straight to byte[], so any other payload type would
						// throw ClassCastException.
						listener.onBluetoothCreateGameDialogMessageReceived(BluetoothCreateGameDialog.this, (byte[]) msg.obj);
					}
					break;
				case 3:	// connection problem
					switch (msg.arg1) {
						// Both problem codes hide the overlay, which lets onClick accept button
						// presses again; any other arg1 value is ignored.
						case 1:
							hideLoadingAnimation();
							showToast(R.string.babaralib_bluetooth_msg_connection_failed, Toast.LENGTH_SHORT);
							break;
						case 2:
							hideLoadingAnimation();
							showToast(R.string.babaralib_bluetooth_msg_device_disconnected, Toast.LENGTH_SHORT);
							break;
					}
					break;
			}
		}
	}

	private Activity					activity			= null;
	/**
	 * Stays null until onCreate runs.
	 */
	private BluetoothService			bluetoothManager	= null;

	private EditText					nameEdit			= null;

	/**
	 * The last name known to be on the adapter; createGame compares against it to skip a redundant
	 * setDeviceName call.
	 */
	private String						deviceName			= null;
	private int							requestCode			= 0;

	/**
	 * Read in onStop; dismiss(true) clears it so the connection survives the dialog closing.
	 */
	private boolean						stopOnClose			= true;

	private View						loadingLayout		= null;
	private ImageView					loadingImage		= null;
	/**
	 * Null until the overlay is first shown, which is why hideLoadingAnimation checks it.
	 */
	private AnimationDrawable			loadingAnimation	= null;

	/**
	 * -1 means no extra view; onCreate inflates it only when positive, so setAdditionalLayout has
	 * to be called before onCreate runs.
	 */
	private int							additionalLayoutRes	= -1;
	private HashMap<String, Object>		parameters			= null;
	private Listener					listener			= null;

	public BluetoothCreateGameDialog(Activity activity, int requestCode, Listener listener) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.setCanceledOnTouchOutside(false);

		this.listener = listener;

		this.requestCode = requestCode;
		this.activity = activity;
	}

	private void showToast(int resId, int nDuration) {
		Toast.makeText(activity, resId, nDuration).show();
	}

	private void createGame() {
		// The entered name is trimmed, so "  Host " becomes "Host", and a blank entry only shows a
		// toast.
		String deviceName = nameEdit.getText().toString().trim();
		if (deviceName.length() > 0) {
			if (!deviceName.equals(this.deviceName)) {
				// A failed rename returns before any discoverable step, and deviceName keeps its
				// old value.
				if (!bluetoothManager.setDeviceName(deviceName)) {
					showToast(R.string.babaralib_bluetooth_msg_failed_change_device_name, Toast.LENGTH_SHORT);
					return;
				} else {
					this.deviceName = deviceName;
				}
			}

			// Already discoverable means go straight to waiting; otherwise the activity receives
			// the discoverable result under requestCode, and no overlay is shown here.
			if (bluetoothManager.isDiscoverable()) {
				showLoadingAnimation();
			} else {
				bluetoothManager.startDiscoverableActivity(activity, requestCode);
			}
		} else {
			showToast(R.string.babaralib_bluetooth_msg_no_device_name, Toast.LENGTH_SHORT);
		}
	}

	private boolean isLoading() {
		// loadingLayout is assigned only when Bluetooth was enabled during onCreate.
		return (loadingLayout.getVisibility() == View.VISIBLE);
	}

	private void showLoadingAnimation() {
		loadingLayout.setVisibility(View.VISIBLE);
		// The drawable is fetched on every call; onCreate set the animation resource as this
		// image's background.
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		loadingAnimation.start();
	}

	private void hideLoadingAnimation() {
		loadingLayout.setVisibility(View.GONE);
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
	}

	/**
	 * Neither hides the overlay nor dismisses the dialog; that is left to the listener, for
	 * example through dismiss(true).
	 */
	protected void onGameConnected() {
		if (listener != null) {
			listener.onBluetoothCreateGameDialogDeviceConnected(this, parameters);
		}
	}


	/**
	 * The map is created on first use, and a repeated key overwrites its value. Callbacks receive
	 * this same map instance.
	 */
	public void addParameter(String key, Object value) {
		if (parameters == null) {
			parameters = new HashMap<String, Object>();
		}
		parameters.put(key, value);
	}

	public void dismiss(boolean keepConnection) {
		// The handler is detached first so no further callbacks reach this dialog. stopOnClose is
		// then set before super.dismiss() leads to onStop.
		bluetoothManager.setHandler(null);
		this.stopOnClose = !keepConnection;
		super.dismiss();
	}

	public Object getParameter(String key) {
		// Null both when no parameter was ever added and when the key is absent.
		return (parameters != null ? parameters.get(key) : null);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the overlay is visible, so the close button cannot end the wait
		// either.
		if (!isLoading()) {
			int id = v.getId();
			if (id == R.id.button_create) {
				createGame();
			} else if (id == R.id.button_close) {
				dismiss();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.babaralib_bluetooth_create_game);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (additionalLayoutRes > 0) {
			LinearLayout additionalLayout = (LinearLayout) findViewById(R.id.layout_additional_view);
			LayoutInflater inflater = LayoutInflater.from(super.getContext());
			View view = inflater.inflate(additionalLayoutRes, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			additionalLayout.addView(view);
			additionalLayout.setVisibility(View.VISIBLE);
		}

		// Three outcomes follow: with no Bluetooth support the dialog dismisses at once; with
		// Bluetooth off it dismisses on a later message-loop pass; otherwise the views are wired.
		bluetoothManager = BluetoothService.getInstance();
		if (bluetoothManager.isBluetoothAvailable()) {
			nameEdit = (EditText) findViewById(R.id.edit_name);
			nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Places the cursor after the existing text whenever the field gains
						// focus.
						nameEdit.setSelection(nameEdit.length());
					}
				}
			});

			if (bluetoothManager.isBluetoothEnabled()) {
				deviceName = bluetoothManager.getDeviceName();
				nameEdit.setText(deviceName);

				// start the Bluetooth service only when it is idle
				if (bluetoothManager.getState() == 0) {
					// The handler is set before start() so state changes from the start onward are
					// delivered here.
					bluetoothManager.setHandler(new GameHandler());
					bluetoothManager.start();
				}

				TextView textTitle = (TextView) findViewById(R.id.text_title);
				textTitle.setPaintFlags(textTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

				ImageButton buttonClose = (ImageButton) findViewById(R.id.button_close);
				buttonClose.setOnClickListener(this);
				buttonClose.setSoundEffectsEnabled(false);

				loadingLayout = findViewById(R.id.layout_loading);
				loadingImage = (ImageView) findViewById(R.id.image_loading);
				loadingImage.setBackgroundResource(R.drawable.babaralib_anim_loading_m);

				Button buttonCreate = (Button) findViewById(R.id.button_create);
				buttonCreate.setPaintFlags(buttonCreate.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
				buttonCreate.setOnClickListener(this);
				buttonCreate.setSoundEffectsEnabled(false);
			} else {
				showToast(R.string.babaralib_bluetooth_msg_not_enabled_leaving, Toast.LENGTH_SHORT);
				// Posted rather than called directly, so the dismiss runs after onCreate has
				// returned.
				new Handler().post(this::dismiss);
			}
		} else {
			showToast(R.string.babaralib_bluetooth_msg_not_available, Toast.LENGTH_LONG);
			dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stops the shared service unless dismiss(true) cleared the flag.
		if (stopOnClose) {
			if (bluetoothManager != null) {
				bluetoothManager.setHandler(null);
				bluetoothManager.stop();
			}
		}
	}

	public void sendMessage(byte[] baMessage) {
		// Does nothing before onCreate has set bluetoothManager.
		if (bluetoothManager != null) {
			bluetoothManager.write(baMessage);
		}
	}

	public void setAdditionalLayout(int layoutId) {
		this.additionalLayoutRes = layoutId;
	}

	/**
	 * Shows the waiting overlay from outside the dialog, the step that createGame skips when it
	 * launches the discoverable request.
	 */
	public void startDiscoverable() {
		showLoadingAnimation();
	}
}
