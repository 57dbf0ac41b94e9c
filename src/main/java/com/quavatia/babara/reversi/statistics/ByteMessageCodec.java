/*
 * Encodes the Bluetooth frames. Ints are written and read as 4 little-endian bytes; a move frame
 * is id, row, column and then the serialized board, and a restart frame sets only the id.
 */
package com.quavatia.babara.reversi.statistics;

import com.quavatia.babara.reversi.statistics.view.Board;

public class ByteMessageCodec {
	
	public static final int MESSAGE_ID_MOVING_DATA = 1;
	public static final int MESSAGE_ID_RESTART_DATA = 2;
	
	public static void buildMovingDataMessage(byte[] msg, int row, int col, Board board) {
		int pos = writeIntToBytes(msg, 0, MESSAGE_ID_MOVING_DATA);
		pos = writeIntToBytes(msg, pos, row);
		pos = writeIntToBytes(msg, pos, col);
		board.serialize(msg, pos);
	}
	
	public static void buildRestartingDataMessage(byte[] msg) {
		writeIntToBytes(msg, 0, MESSAGE_ID_RESTART_DATA);
	}
	
	public static int readBytesToInt(byte[] bytes, int start) {
		// The masks undo sign extension, so bytes 0xFF,0,0,0 read as 255, not -1.
		return (bytes[start] & 0xFF)
			| ((bytes[start + 1] << 8) & 0xFF00)
			| ((bytes[start + 2] << 16) & 0xFF0000)
			| ((bytes[start + 3] << 24) & 0xFF000000);
	}
	
	public static int writeIntToBytes(byte[] bytes, int start, int num) {		
		bytes[start] = (byte) (num & 0XFF);
		bytes[start + 1] = (byte) ((num >> 8) & 0XFF);
		bytes[start + 2] = (byte) ((num >> 16) & 0XFF);
		bytes[start + 3] = (byte) ((num >> 24) & 0XFF);

		// Returns the next free offset so writes can be chained.
		return start + 4;
	}
}
