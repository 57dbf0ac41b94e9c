/*
 * End-to-end Robolectric tests of Bluetooth play, reached by tapping the main menu, with the test
 * acting as the remote device. peer holds the socket of the app's link: send() feeds its input and
 * receive() drains its output. Every exchange starts with a 4-byte first-move choice, followed by
 * 552-byte messages with an id at offset 0, row at 4, column at 8 and the board from 12. Service
 * and scene state is read by reflection through AppDriver. setUp() enables the shadowed adapter
 * and skips the permission notice, and tearDown() destroys the app each test started.
 */
package com.quavatia.babara.reversi.bluetooth;

import static com.quavatia.babara.reversi.statistics.ByteMessageCodec.readBytesToInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatia.babara.bluetooth.BluetoothService;
import com.quavatia.babara.bluetooth2.BluetoothJoinGameDialog;
import com.quavatia.babara.reversi.AppDriver;
import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.R;
import com.quavatia.babara.reversi.bluetooth.menu.BluetoothMenuScene;
import com.quavatia.babara.reversi.game.modes.BluetoothReversiScene;
import com.quavatia.babara.reversi.menu.main.MainMenuScene;
import com.quavatia.babara.reversi.statistics.ByteMessageCodec;
import com.quavatia.babara.reversi.statistics.view.Board;
import com.quavatia.babara.reversi.statistics.view.BoardSquare;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth game from the main menu, with the test playing the other device over the shadowed socket. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {
    /**
     * Null until open() launches the app; tearDown() destroys it only when it is set.
     */
    private ActivityController<MainActivity> app;
    private MainActivity a;
    private BluetoothAdapter bt;
    /**
     * Set by connectPeerToListener(), or from the found device in the join test.
     */
    private BluetoothSocket peer;

    @Before
    public void setUp() {
        AppDriver.skipPermissionNotice();
        bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
    }

    @After
    public void tearDown() {
        if (app != null)
            app.pause().stop().destroy();
    }

    @Test
    public void createGameHandshakeThenOneMoveEachWay() throws Exception {
        open(0);
        Dialog d = dialog(ReversiBluetoothCreateGameDialog.class);
        EditText name = d.findViewById(R.id.edit_name);
        // The dialog starts out holding the adapter's current name.
        assertEquals("DefaultBluetoothDeviceName", name.getText().toString());
        name.setText(" Host ");
        d.findViewById(R.id.radio_first_move_opponent).performClick();
        d.findViewById(R.id.button_create).performClick();
        // The surrounding spaces are trimmed before the name is applied to the adapter.
        assertEquals("Host", bt.getName());
        // Creating asks for discoverability with request code 1003. The scan mode is made
        // discoverable before the result is delivered, and the loading view then shows while the
        // host waits.
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
        assertEquals(1003, request.requestCode);
        shadowOf(bt).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_loading).getVisibility());

        connectPeerToListener();
        // The host first sends its 4-byte choice, where 1 follows the opponent-first radio button;
        // echoing it back completes the handshake.
        byte[] choice = receive(4);
        assertEquals(1, readBytesToInt(choice, 0)); // the opponent moves first
        send(choice);
        BluetoothReversiScene game = awaitGame(d);
        // A host that let the opponent start plays disk 1.
        assertEquals(1, AppDriver.field(game, "localDiskType"));

        // The test keeps its own board. -1 plays (2,3), which flips (3,3) on a new board, and the
        // whole board travels in the move message.
        Board b = new Board();
        b.setForNewGame();
        b.makeMove(-1, 2, 3);
        send(message(ByteMessageCodec.MESSAGE_ID_MOVING_DATA, 2, 3, b));
        // The move reaches the app's board, and the turn passes to the local disk 1.
        awaitLocalTurn(game, 1);
        assertEquals(-1, square(game, 2, 3).getType());
        assertEquals(-1, square(game, 3, 3).getType());

        // Disk 1 at (2,2) flips (3,3) back, so the sent board counts 3 and 3.
        AppDriver.tap(a, square(game, 2, 2));
        assertMoveSent(2, 2, 3, 3);
    }

    @Test
    public void joinGameListsScansUnpairsConnectsThenOneMoveEachWay() throws Exception {
        // A bonded device without a name is listed as (no name).
        BluetoothDevice old = device("00:11:22:33:44:66", null);
        shadowOf(old).setCreatedBond(true);
        shadowOf(old).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(bt).setBondedDevices(Collections.singleton(old));
        open(1);
        Dialog d = dialog(BluetoothJoinGameDialog.class);
        ListView paired = d.findViewById(R.id.paired_devices);
        ListView found = d.findViewById(R.id.new_devices);
        assertEquals(Arrays.asList("(no name)"), rows(paired));
        // The row's delete button removes the bond; the list then shows its placeholder and is
        // disabled.
        paired.getChildAt(0).findViewById(R.id.image_bt_del).performClick();
        assertEquals(BluetoothDevice.BOND_NONE, old.getBondState());
        assertEquals(Arrays.asList("No paired devices"), rows(paired));
        assertFalse(paired.isEnabled());

        TextView search = d.findViewById(R.id.button_search);
        // Search starts discovery and relabels the button Stop.
        search.performClick();
        assertTrue(bt.isDiscovering());
        assertEquals("Stop", search.getText().toString());
        bt.cancelDiscovery(); // the scan times out
        // With discovery finished and nothing found, the found list gets its placeholder and the
        // button reads Search again.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(Arrays.asList("No devices found"), rows(found));
        assertEquals("Search", search.getText().toString());
        search.performClick();
        BluetoothDevice host = device("00:11:22:33:44:55", "Host");
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, host));
        // Pressing the button while searching stops discovery. The device found meanwhile is
        // listed once the finished broadcast arrives.
        search.performClick();
        assertFalse(bt.isDiscovering());
        assertEquals("Search", search.getText().toString());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(Arrays.asList("Host"), rows(found));

        // Tapping the found row starts the connection and shows the loading view.
        shadowOf(found).performItemClick(0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_loading).getVisibility());
        // peer is taken from the found device, so send() and receive() act on the link the app
        // opens.
        peer = host.createRfcommSocketToServiceRecord(UUID.randomUUID());
        AppDriver.runUntil(() -> BluetoothService.getInstance().isConnected(), 5000);
        send(intBytes(1)); // the creator lets the opponent move first
        // The joiner echoes the creator's choice. 1 means the creator's opponent, the joiner,
        // moves first with disk -1.
        assertEquals(1, readBytesToInt(receive(4), 0));
        BluetoothReversiScene game = awaitGame(d);
        assertEquals(-1, AppDriver.field(game, "localDiskType"));

        awaitLocalTurn(game, -1);
        AppDriver.tap(a, square(game, 2, 3));
        // Disk -1 at (2,3) on a new board gives counts 4 and 1.
        Board sent = assertMoveSent(2, 3, 4, 1);
        sent.makeMove(1, 2, 2);
        // The test answers with disk 1 at (2,2) on the board it received, and the app then shows
        // (2,2) and the flipped (3,3) as disk 1.
        send(message(ByteMessageCodec.MESSAGE_ID_MOVING_DATA, 2, 2, sent));
        awaitLocalTurn(game, -1);
        assertEquals(1, square(game, 2, 2).getType());
        assertEquals(1, square(game, 3, 3).getType());
    }

    @Test
    public void newSendsRestartReceivedRestartCountsAsWinAndBackAsksBeforeLeaving() throws Exception {
        // createdGame() leaves the host as disk -1 on its turn; one exchange of moves follows.
        BluetoothReversiScene game = createdGame();
        AppDriver.tap(a, square(game, 2, 3));
        Board b = assertMoveSent(2, 3, 4, 1);
        b.makeMove(1, 2, 2);
        send(message(ByteMessageCodec.MESSAGE_ID_MOVING_DATA, 2, 2, b));
        awaitLocalTurn(game, -1);

        Object toolbar = AppDriver.field(game, "toolbar");
        // The first toolbar button, read by reflection from the buttons field, sends a 552-byte
        // restart message.
        AppDriver.tap(a, ((org.a.g.f[]) AppDriver.field(toolbar, "buttons"))[0]);
        assertEquals(ByteMessageCodec.MESSAGE_ID_RESTART_DATA, readBytesToInt(receive(552), 0));
        // Restarting mid-game counts as a loss for the side that asks: wins 0, losses 1, and the
        // board is cleared.
        assertEquals("0", score("winLabel"));
        assertEquals("1", score("loseLabel"));
        assertEquals(0, square(game, 2, 3).getType());

        awaitLocalTurn(game, -1);
        AppDriver.tap(a, square(game, 2, 3));
        // The new local move is read and dropped, so later reads start at the next message.
        receive(552);
        // A restart from the peer, built on the move layout with its id replaced, clears the board
        // and adds a win.
        send(message(ByteMessageCodec.MESSAGE_ID_RESTART_DATA, 0, 0, b));
        AppDriver.runUntil(() -> square(game, 2, 3).getType() == 0, 5000);
        assertEquals("1", score("winLabel"));
        awaitLocalTurn(game, -1);

        // Back asks before leaving. The negative answer keeps the same game shown; the positive
        // one returns to the Bluetooth menu with service state 0.
        a.onBackPressed();
        answer("Leave this game?", DialogInterface.BUTTON_NEGATIVE);
        assertSame(game, AppDriver.shownLayer(a));
        a.onBackPressed();
        answer("Leave this game?", DialogInterface.BUTTON_POSITIVE);
        AppDriver.run(500);
        assertTrue(AppDriver.shownLayer(a) instanceof BluetoothMenuScene);
        assertEquals(0, BluetoothService.getInstance().getState());
    }

    @Test
    public void lostLinkShowsToastAndLeavesTheGame() throws Exception {
        createdGame();
        // The link drops: the read on the connected socket fails.
        ((Thread) AppDriver.field(BluetoothService.getInstance(), "connectedThread")).interrupt();
        // The test waits for the Bluetooth menu, then checks that the latest toast names the lost
        // connection.
        AppDriver.runUntil(() -> AppDriver.shownLayer(a) instanceof BluetoothMenuScene, 5000);
        assertEquals("The connection to the device was lost.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesWithoutBluetoothWhenOffAndWithEmptyNameThenBackAsksToSwitchOff() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open(1);
        // With Bluetooth unsupported, join shows a toast and no dialog.
        assertNull(dialog(BluetoothJoinGameDialog.class));
        assertEquals("Bluetooth is not available on this device.", ShadowToast.getTextOfLatestToast());

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(bt).setEnabled(false);
        tapMenu(0);
        // With the adapter off, create asks to enable it with request code 1001. Cancelling leaves
        // Bluetooth play with a toast and no create dialog.
        answerEnableRequest(1001, Activity.RESULT_CANCELED);
        assertEquals("Bluetooth is off. Leaving Bluetooth play.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(ReversiBluetoothCreateGameDialog.class));
        // The enable screen answers OK but Bluetooth stays off: each dialog refuses by itself.
        for (int button = 0; button < 2; button++) {
            // Resetting toasts makes each pass check a toast of its own, not the identical one
            // left from before.
            ShadowToast.reset();
            tapMenu(button);
            // Request codes are 1001 for create and 1002 for join. The dialog is made but is no
            // longer showing.
            answerEnableRequest(1001 + button, Activity.RESULT_OK);
            Class<? extends Dialog> type = button == 0 ? ReversiBluetoothCreateGameDialog.class : BluetoothJoinGameDialog.class;
            assertFalse(dialog(type).isShowing());
            assertEquals("Bluetooth is off. Leaving Bluetooth play.", ShadowToast.getTextOfLatestToast());
        }

        shadowOf(bt).setEnabled(true);
        tapMenu(0);
        Dialog d = dialog(ReversiBluetoothCreateGameDialog.class);
        ((EditText) d.findViewById(R.id.edit_name)).setText("  ");
        d.findViewById(R.id.button_create).performClick();
        assertEquals("Please enter a device name.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals("DefaultBluetoothDeviceName", bt.getName());
        // Closing the dialog leaves the service in state 0.
        d.findViewById(R.id.button_close).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, BluetoothService.getInstance().getState());

        // Back from the Bluetooth menu asks to switch Bluetooth off. Answering yes disables the
        // adapter, and the main menu returns.
        a.onBackPressed();
        AppDriver.run(100);
        answer("Turn Bluetooth off?", DialogInterface.BUTTON_POSITIVE);
        assertFalse(bt.isEnabled());
        AppDriver.run(1000);
        assertTrue(AppDriver.shownLayer(a) instanceof MainMenuScene);
    }

    // --- helpers ---

    /** Starts the app, opens the Bluetooth menu by touch and taps create (0) or join (1). */
    private void open(int button) {
        app = AppDriver.launch();
        a = app.get();
        // Draining the for-result queue here means later reads see only the requests made by the
        // taps.
        while (shadowOf(a).getNextStartedActivityForResult() != null)
            ; // the splash's hand-over
        // Menu index 2 opens the Bluetooth menu. Each tapMenu runs 1.5 s of looper time so the
        // screen changes finish.
        tapMenu(2);
        tapMenu(button);
    }

    /** The newest dialog of the type shown so far (others, such as an update notice, may show too). */
    private static <T extends Dialog> T dialog(Class<T> type) {
        // Scans from the end so the most recent dialog of the type wins; returns null when none
        // was shown.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (type.isInstance(dialogs.get(i)))
                return type.cast(dialogs.get(i));
        return null;
    }

    private void answerEnableRequest(int requestCode, int result) {
        // Each call consumes one pending request; after the result is delivered, 100 ms of looper
        // time lets the app act on it.
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(requestCode, request.requestCode);
        shadowOf(a).receiveResult(request.intent, result, null);
        AppDriver.run(100);
    }

    private static void answer(String message, int button) {
        // Dialogs stay in the shown list after dismissal, so only showing AlertDialogs whose
        // message matches exactly are answered, and the first match is clicked.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(android.R.id.message);
            if (d.isShowing() && d instanceof AlertDialog && text != null && message.equals(text.getText().toString())) {
                ((AlertDialog) d).getButton(button).performClick();
                AppDriver.run(100);
                return;
            }
        }
        throw new AssertionError("no dialog asks: " + message);
    }

    private void broadcast(Intent intent) {
        // Each broadcast is followed by 100 ms of looper time so receivers run before the caller
        // checks.
        a.sendBroadcast(intent);
        AppDriver.run(100);
    }

    private void tapMenu(int index) {
        AppDriver.tap(a, AppDriver.menuButtons(a).get(index));
        AppDriver.run(1500);
    }

    /** A created game with the default choice (the creator, -1, moves first) and the peer's echo. */
    private BluetoothReversiScene createdGame() throws Exception {
        open(0);
        Dialog d = dialog(ReversiBluetoothCreateGameDialog.class);
        // The adapter is made discoverable before create, and the peer is connected right after.
        shadowOf(bt).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        d.findViewById(R.id.button_create).performClick();
        connectPeerToListener();
        // The host's 4-byte choice is echoed back unchanged, which completes the handshake.
        send(receive(4));
        BluetoothReversiScene game = awaitGame(d);
        awaitLocalTurn(game, -1);
        return game;
    }

    private void connectPeerToListener() {
        // The listening thread and its server socket are read by reflection. deviceConnected()
        // gives the app a socket as if Guest had connected, and that socket is kept as peer.
        Object listener = AppDriver.field(BluetoothService.getInstance(), "acceptThread");
        BluetoothServerSocket server = (BluetoothServerSocket) AppDriver.field(listener, "serverSocket");
        peer = shadowOf(server).deviceConnected(device("00:11:22:33:44:77", "Guest"));
    }

    private BluetoothReversiScene awaitGame(Dialog d) {
        // Ready when the dialog has closed and the game scene is shown; 1.5 s more lets the scene
        // settle.
        AppDriver.runUntil(() -> !d.isShowing() && AppDriver.shownLayer(a) instanceof BluetoothReversiScene, 5000);
        AppDriver.run(1500);
        return (BluetoothReversiScene) AppDriver.shownLayer(a);
    }

    private void awaitLocalTurn(BluetoothReversiScene game, int player) {
        // Both fields are compared as boxed values: currentTurn must equal the player and state
        // must equal 2.
        AppDriver.runUntil(() -> AppDriver.field(game, "currentTurn").equals(player)
                && AppDriver.field(game, "state").equals(2), 5000);
    }

    /** Reads one move message from the socket and checks it; the board it carries. */
    private Board assertMoveSent(int row, int col, int player1Count, int player2Count) throws Exception {
        byte[] m = receive(552);
        // Nothing may follow the 552 bytes, so exactly one message was sent.
        assertEquals(0, shadowOf(peer).getOutputStreamSink().available());
        assertEquals(ByteMessageCodec.MESSAGE_ID_MOVING_DATA, readBytesToInt(m, 0));
        assertEquals(row, readBytesToInt(m, 4));
        assertEquals(col, readBytesToInt(m, 8));
        // The board is rebuilt from offset 12 and returned, so the test can answer on it.
        Board b = new Board(false);
        b.deserialize(m, 12);
        assertEquals(player1Count, b.getPlayer1Count());
        assertEquals(player2Count, b.getPlayer2Count());
        return b;
    }

    private static BoardSquare square(BluetoothReversiScene game, int row, int col) {
        // The array is indexed by row, then column.
        return ((BoardSquare[][]) AppDriver.field(game, "squares"))[row][col];
    }

    /** A figure of the local player's pane in the statistics panel. */
    private String score(String label) {
        Object panel = AppDriver.field(AppDriver.shownLayer(a), "statisticsPane");
        // Follows statisticsPane, then firstPane, then the named label, then its string field.
        return (String) AppDriver.field(AppDriver.field(AppDriver.field(panel, "firstPane"), label), "string");
    }

    private static List<String> rows(ListView list) {
        // populateItems() lays out the adapter's rows so getChildAt() finds them; each row's name
        // is read from text_bt_name.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_bt_name)).getText().toString());
        return names;
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        // A null name is allowed; the paired list shows it as (no name).
        shadowOf(device).setName(name);
        return device;
    }

    private void send(byte[] bytes) throws Exception {
        // Bytes written to the feeder are what the app reads from the socket.
        shadowOf(peer).getInputStreamFeeder().write(bytes);
    }

    private byte[] receive(int length) throws Exception {
        InputStream in = shadowOf(peer).getOutputStreamSink();
        // Waits up to 5 s of real time for the app to write at least length bytes, then reads
        // exactly that many.
        AppDriver.runUntil(() -> in.available() >= length, 5000);
        byte[] bytes = new byte[length];
        assertEquals(length, in.read(bytes));
        return bytes;
    }

    private static byte[] intBytes(int value) {
        byte[] bytes = new byte[4];
        ByteMessageCodec.writeIntToBytes(bytes, 0, value);
        return bytes;
    }

    private static byte[] message(int id, int row, int col, Board board) {
        // The move layout is written first and then the id at offset 0 is overwritten, so restart
        // messages reuse the same 552-byte frame and its board.
        byte[] m = new byte[552];
        ByteMessageCodec.buildMovingDataMessage(m, row, col, board);
        ByteMessageCodec.writeIntToBytes(m, 0, id);
        return m;
    }
}
