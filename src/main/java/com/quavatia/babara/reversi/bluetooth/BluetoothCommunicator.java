/*
 * Bridges the shared BluetoothService and the game: moves and restarts are encoded by
 * ByteMessageCodec into one fixed-size buffer and written out, while incoming bytes arrive as
 * Handler messages, are reassembled into whole frames and turned into listener callbacks. The
 * buffers, the reusable Board and the handler registration are set up only if the service is
 * connected at construction. Connection failure, disconnection, or setting a listener while
 * disconnected all reach the listener as an exit.
 */
package com.quavatia.babara.reversi.bluetooth;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quavatia.babara.bluetooth.BluetoothService;
import com.quavatia.babara.reversi.R;
import com.quavatia.babara.reversi.statistics.view.Board;
import com.quavatia.babara.reversi.statistics.ByteMessageCodec;

import org.a.g.c;

public class BluetoothCommunicator extends Handler {
	public static interface BluetoothCommunicatorListener {
		public void onBluetoothCommunicatorMakeMove(int row, int col, Board board);
		public void onBluetoothCommunicatorRestart();
		public void onBluetoothCommunicatorExit();
	}
	
	// ========================================================================
	// Constants
	// ========================================================================

	// message id, row and column followed by the serialized board
	private static final int MESSAGE_BUFFER_SIZE = 552; 

	// ========================================================================
	// Fields
	// ========================================================================

	private BluetoothService connection = null;
	/**
	 * Reused for every move frame, so the Board given to the listener is overwritten by the next
	 * one.
	 */
	private Board receivedBoard = null;
	private byte[] outBuffer = null;
	private byte[] inBuffer = null; 
	private int bytesReceived = 0;
	private BluetoothCommunicatorListener listener = null;
	
	// ========================================================================
	// Constructors
	// ========================================================================

	public BluetoothCommunicator() {
		connection = BluetoothService.getInstance();
		if (connection.isConnected()) {
			outBuffer = new byte[MESSAGE_BUFFER_SIZE];
			inBuffer = new byte[MESSAGE_BUFFER_SIZE];
			receivedBoard = new Board(null);
			
			connection.setHandler(this); 
		}
	}

	// ========================================================================
	// Methods for/from SuperClass/Interfaces
	// ========================================================================
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3: // connection events
			switch (msg.arg1) {
			case 1: // connection failed
				showToast(R.string.babaralib_bluetooth_msg_connection_failed);
				if (null != listener) {
					listener.onBluetoothCommunicatorExit();
				}
				break;
			case 2: // device disconnected
				showToast(R.string.babaralib_bluetooth_msg_device_disconnected);
				if (null != listener) {
					listener.onBluetoothCommunicatorExit();
				}
				break;
			default:
				break;
			}
			break;
		case 4: // bytes received
			receiveBytes((byte[]) msg.obj, msg.arg1);
			break;
		default:
			break;
		}
	}

	// ========================================================================
	// Methods
	// ========================================================================

	private void showToast(int resId) {
		Activity activity = c.sharedDirector().getActivity();
		Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reassembles 552-byte frames from chunks of any size. For example, chunks of 300 and 300
	 * bytes first fill 300, then copy 252 to complete and dispatch a frame, then start the next
	 * frame with the remaining 48. Null or non-positive input is ignored, and count is capped at
	 * the array length.
	 */
	private void receiveBytes(byte[] bytes, int count) {
		if (null != bytes && 0 < count) {
			int length = Math.min(count, bytes.length);
			int offset = 0;
			while (offset < length) {
				int chunk = Math.min(length - offset, MESSAGE_BUFFER_SIZE - bytesReceived);
				System.arraycopy(bytes, offset, inBuffer, bytesReceived, chunk);
				bytesReceived += chunk;
				offset += chunk;
				if (bytesReceived >= MESSAGE_BUFFER_SIZE) {
					bytesReceived = 0;
					dispatchReceivedMessage();
				}
			}
		}
	}
	
	private void dispatchReceivedMessage() {
		// Row sits at offset 4, column at 8 and the board from 12, matching
		// buildMovingDataMessage; unknown ids are dropped.
		int messageId = ByteMessageCodec.readBytesToInt(inBuffer, 0); 
		switch (messageId) {
		case ByteMessageCodec.MESSAGE_ID_MOVING_DATA:
			if (null != listener) {
				int row = ByteMessageCodec.readBytesToInt(inBuffer, 4);
				int col = ByteMessageCodec.readBytesToInt(inBuffer, 8);
				receivedBoard.deserialize(inBuffer, 12);
				listener.onBluetoothCommunicatorMakeMove(row, col, receivedBoard);
			}
			break;
		case ByteMessageCodec.MESSAGE_ID_RESTART_DATA:
			if (null != listener) {
				listener.onBluetoothCommunicatorRestart();
			}
			break;
		default:
			break;
		}
	}
	
	public void makeMove(int row, int col, Board board) {
		if (connection.isConnected() && null != board) {
			ByteMessageCodec.buildMovingDataMessage(outBuffer, row, col, board);
			connection.write(outBuffer);
		}
	}
	
	public void restart() {
		if (connection.isConnected()) {
			ByteMessageCodec.buildRestartingDataMessage(outBuffer);
			// Only the id bytes are rewritten and the rest keeps earlier contents, but the full
			// buffer is still sent so the peer's 552-byte reassembly stays aligned.
			connection.write(outBuffer);
		}
	}

	public void setOnBluetoothCommunicatorEventListener(BluetoothCommunicatorListener listener) {
		this.listener = listener;
		
		// Reports exit at once when already disconnected, so a listener registered late still
		// learns that play cannot continue.
		if (!connection.isConnected() && null != this.listener) {
			this.listener.onBluetoothCommunicatorExit();
		}
	}

	public void stop() {
		if (connection != null) {
			connection.stop();
		}
	}
}
