/*
 * Tests the Bluetooth byte layer under Robolectric in three parts: ByteMessageCodec's
 * little-endian ints and 552-byte move frame, BluetoothCommunicator's reassembly of frames from
 * reads of any size, and BluetoothService's sequence of handler messages as links fail, are
 * accepted or are replaced. recorded() installs a main-looper handler that logs each service
 * message as what:arg1, or as text for reads (what 4). Tests run that looper and compare the log.
 * tearDown() purges the service singleton so the next test sets up a new one.
 */
package com.quavatia.babara.reversi.bluetooth;

import static com.quavatia.babara.reversi.statistics.ByteMessageCodec.readBytesToInt;
import static com.quavatia.babara.reversi.statistics.ByteMessageCodec.writeIntToBytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavatia.babara.bluetooth.BluetoothService;
import com.quavatia.babara.reversi.AppDriver;
import com.quavatia.babara.reversi.statistics.ByteMessageCodec;
import com.quavatia.babara.reversi.statistics.view.Board;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The byte layer under the Bluetooth game: the codec, the framing of reads, and the link's state changes. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMessagingTest {
    /**
     * One UUID serves both the service config and the sockets the tests create.
     */
    private static final UUID SERVICE = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");

    @After
    public void tearDown() {
        BluetoothService.purgeInstance();
    }

    /** The service's messages as what:arg1, and a read as its bytes; queued counts the reads posted so far. */
    static BluetoothService recorded(final List<String> events, final AtomicInteger queued) {
        BluetoothService.setConfig(SERVICE.toString().toCharArray(), "Test");
        BluetoothService service = BluetoothService.getInstance();
        service.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                if (msg.what == 4)
                    queued.incrementAndGet();
                return super.sendMessageAtTime(msg, uptimeMillis);
            }

            @Override
            public void handleMessage(Message msg) {
                // A read logs only the first arg1 bytes of its posted array.
                events.add(msg.what == 4 ? new String((byte[]) msg.obj, 0, msg.arg1) : msg.what + ":" + msg.arg1);
            }
        });
        return service;
    }

    @Test
    public void codecPacksLittleEndianIntsAndTheMoveLayout() {
        byte[] b = new byte[12];
        // Each write returns the offset just after the int: 4, then 8.
        assertEquals(4, writeIntToBytes(b, 0, 0x12345678));
        assertEquals(8, writeIntToBytes(b, 4, -2));
        writeIntToBytes(b, 8, Integer.MIN_VALUE);
        // Little-endian: 0x12345678 becomes 78 56 34 12, -2 becomes FE FF FF FF, and MIN_VALUE
        // becomes 00 00 00 80.
        assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12, (byte) 0xFE, -1, -1, -1, 0, 0, 0, (byte) 0x80 }, b);
        assertEquals(0x12345678, readBytesToInt(b, 0));
        assertEquals(-2, readBytesToInt(b, 4));
        assertEquals(Integer.MIN_VALUE, readBytesToInt(b, 8));
        // Bytes are read as unsigned: FF 00 00 00 is 255, not -1, and 00 FF 00 00 is 0xFF00.
        assertEquals(255, readBytesToInt(new byte[] { -1, 0, 0, 0 }, 0));
        assertEquals(0xFF00, readBytesToInt(new byte[] { 0, -1, 0, 0 }, 0));

        Board board = new Board();
        board.setForNewGame();
        board.makeMove(-1, 2, 3);
        byte[] m = new byte[552];
        ByteMessageCodec.buildMovingDataMessage(m, 2, 3, board);
        // The move frame begins with id 1, row 2 and column 3, and the board follows from offset
        // 12.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(readBytesToInt(m, 0), readBytesToInt(m, 4), readBytesToInt(m, 8)));
        Board copy = new Board(false);
        copy.deserialize(m, 12);
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                assertEquals(board.getSquareType(r, c), copy.getSquareType(r, c));
        // -1 at (2,3) on a new board flips one square, giving 4 and 1 and leaving 59 of the 64
        // squares empty.
        assertEquals(4, copy.getPlayer1Count());
        assertEquals(1, copy.getPlayer2Count());
        assertEquals(59, copy.getEmptyCount());
        // The restart builder rewrites the id at offset 0.
        ByteMessageCodec.buildRestartingDataMessage(m);
        assertEquals(ByteMessageCodec.MESSAGE_ID_RESTART_DATA, readBytesToInt(m, 0));
    }

    @Test
    public void receiveBytesFramesMessagesSplitAndJoinedAcrossReads() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The service is connected directly to a device socket before the communicator is created.
        BluetoothService.getInstance().connected(device.createRfcommSocketToServiceRecord(SERVICE), device);
        BluetoothCommunicator link = new BluetoothCommunicator();
        final List<String> heard = new ArrayList<String>();
        link.setOnBluetoothCommunicatorEventListener(new BluetoothCommunicator.BluetoothCommunicatorListener() {
            public void onBluetoothCommunicatorMakeMove(int row, int col, Board board) {
                heard.add("move " + row + "," + col + " " + board.getPlayer1Count() + ":" + board.getPlayer2Count());
            }

            public void onBluetoothCommunicatorRestart() {
                heard.add("restart");
            }

            public void onBluetoothCommunicatorExit() {
                heard.add("exit");
            }
        });

        Board board = new Board();
        board.setForNewGame();
        board.makeMove(-1, 2, 3);
        // Four 552-byte slots: a move, a restart, a slot holding id 7 and otherwise zeros, and a
        // second move.
        byte[] stream = new byte[552 * 4];
        ByteMessageCodec.buildMovingDataMessage(stream, 2, 3, board);
        byte[] m = new byte[552];
        ByteMessageCodec.buildRestartingDataMessage(m);
        System.arraycopy(m, 0, stream, 552, 552);
        writeIntToBytes(stream, 1104, 7); // an unknown kind is skipped
        // Disk 1 at (2,2) then gives counts 3 and 3.
        board.makeMove(1, 2, 2);
        ByteMessageCodec.buildMovingDataMessage(m, 2, 2, board);
        System.arraycopy(m, 0, stream, 1656, 552);

        // Reads may land in one reused buffer.
        byte[] buffer = new byte[552];
        int offset = 0;
        // The positive counts sum to 2208, the whole stream, while 0 and -1 carry no bytes and
        // must add nothing. The 300-byte first read splits the first move, so every later full
        // read straddles a frame boundary.
        for (int count : new int[] { 300, 552, 0, 552, -1, 552, 252 }) {
            if (count > 0) {
                System.arraycopy(stream, offset, buffer, 0, count);
                offset += count;
            }
            // Every read arrives as what 4, with its byte count in arg1 and the same array, which
            // the next read overwrites. Bytes left over from a split frame must therefore be kept
            // apart from the buffer.
            link.handleMessage(Message.obtain(null, 4, count, -1, buffer));
        }
        // The slot with id 7 produces no event.
        assertEquals(Arrays.asList("move 2,3 4:1", "restart", "move 2,2 3:3"), heard);
    }

    @Test
    public void serviceReportsConnectFailedResumesListeningAndReportsLostLink() throws Exception {
        final List<String> events = new ArrayList<String>();
        BluetoothService service = recorded(events, new AtomicInteger());
        BluetoothDevice host = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothSocket refused = host.createRfcommSocketToServiceRecord(SERVICE);
        // This socket is set to refuse its connect.
        shadowOf(refused).setConnectException(new IOException("refused"));
        refused.close();

        service.connect(host);
        AppDriver.runUntil(() -> events.size() >= 4, 5000);
        // The four messages cover the failed attempt and the return to listening, and getState()
        // ends at 1.
        assertEquals(Arrays.asList("1:2", "1:1", "3:1", "1:1"), events);
        assertEquals(1, service.getState());

        // Listening again: a device that connects in is taken.
        BluetoothServerSocket server = (BluetoothServerSocket) AppDriver.field(AppDriver.field(service, "acceptThread"), "serverSocket");
        shadowOf(server).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
        AppDriver.runUntil(() -> service.isConnected() && events.size() >= 6, 5000);
        // A device connecting in is taken, which posts 2:0 and then 1:3.
        assertEquals(Arrays.asList("2:0", "1:3"), events.subList(4, 6));

        // The link drops: the read on the connected socket fails.
        ((Thread) AppDriver.field(service, "connectedThread")).interrupt();
        AppDriver.runUntil(() -> events.size() >= 8, 5000);
        // The failed read posts 1:0, then 3:2, and leaves the service in state 0.
        assertEquals(Arrays.asList("1:0", "3:2"), events.subList(6, 8));
        assertEquals(0, service.getState());
    }

    @Test
    public void cancelledAttemptsAndReplacedLinksLeaveTheNewStateAlone() throws Exception {
        final List<String> events = new ArrayList<String>();
        final BluetoothService service = recorded(events, new AtomicInteger());
        BluetoothDevice host = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // This socket's connect blocks, so the attempt stays pending until the socket is closed.
        shadowOf(host.createRfcommSocketToServiceRecord(SERVICE)).blockConnect();
        service.connect(host);
        Thread attempt = (Thread) AppDriver.field(service, "connectThread");
        // Stopping closes the pending socket, so its connect fails: the stopped service stays stopped.
        service.stop();
        attempt.join(5000);
        AppDriver.run(100);
        // Once the attempt thread has ended, only 1:2 and 1:0 have been posted and no listener was
        // started.
        assertEquals(Arrays.asList("1:2", "1:0"), events);
        assertEquals(0, service.getState());
        assertNull(AppDriver.field(service, "acceptThread"));

        // A link that start() replaces fails its read: the service keeps listening.
        service.start();
        BluetoothServerSocket server = (BluetoothServerSocket) AppDriver.field(AppDriver.field(service, "acceptThread"), "serverSocket");
        shadowOf(server).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
        AppDriver.runUntil(() -> service.isConnected(), 5000);
        Thread link = (Thread) AppDriver.field(service, "connectedThread");
        // start() while connected replaces the link, and the old thread is then made to fail.
        service.start();
        link.interrupt();
        link.join(5000);
        AppDriver.run(100);
        // The replaced link's failure posts no 3:2, and the service stays in the listening state
        // 1.
        assertEquals(1, service.getState());
        assertFalse(events.contains("3:2"));
    }

    @Test
    public void listensAgainAfterTheListenerEndedAndEachReadKeepsItsBytes() throws Exception {
        final List<String> events = new ArrayList<String>();
        final AtomicInteger queued = new AtomicInteger();
        final BluetoothService service = recorded(events, queued);
        service.start();
        Thread listener = (Thread) AppDriver.field(service, "acceptThread");
        // The accept fails, so the listener ends.
        listener.interrupt();
        // Joining makes sure the old listener has ended before start() must create a new one.
        listener.join(5000);
        service.start();
        BluetoothServerSocket server = (BluetoothServerSocket) AppDriver.field(AppDriver.field(service, "acceptThread"), "serverSocket");
        BluetoothSocket socket = shadowOf(server).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
        AppDriver.runUntil(() -> service.isConnected(), 5000);

        // Connection messages are flushed and cleared so that only the reads are compared.
        AppDriver.run(100);
        events.clear();
        // Two reads arrive before the first is handled.
        String[] reads = { "AB", "CD" };
        for (int i = 0; i < reads.length; i++) {
            shadowOf(socket).getInputStreamFeeder().write(reads[i].getBytes());
            // Polls wall-clock time, not the looper, until read i has been posted, so both reads
            // wait unhandled in the queue.
            for (long end = System.currentTimeMillis() + 5000; queued.get() <= i && System.currentTimeMillis() < end;)
                Thread.sleep(2);
        }
        AppDriver.run(100);
        // Handled together, each read still shows its own bytes; one shared array would show CD
        // twice.
        assertEquals(Arrays.asList("AB", "CD"), events);
    }
}
