/*
 * Robolectric tests of online Reversi between MainActivity and a Peer, which is a second
 * GameHelper client in the same process using the same Play Games calls. Each test launches the
 * app, opens the multiplayer menu and signs in. It then reaches a room by quick game, invitation
 * or inbox, answering each Play Games host screen itself through receiveResult. Moves travel as
 * 552-byte messages built by ByteMessageCodec, with ints at offsets 0, 4 and 8 holding the kind,
 * row and column. AppDriver.run advances time so that messages, dialogs and timers progress, and
 * scene state is read by reflection.
 */
package com.quavatia.babara.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.GameHelper;
import com.quavatia.babara.loading.GooglePlusLoadingDialog;
import com.quavatia.babara.reversi.AppDriver;
import com.quavatia.babara.reversi.MainActivity;
import com.quavatia.babara.reversi.game.modes.MultiplayerScene;
import com.quavatia.babara.reversi.menu.multiplayer.MultiplayerMenuScene;
import com.quavatia.babara.reversi.statistics.ByteMessageCodec;
import com.quavatia.babara.reversi.statistics.Triplet;
import com.quavatia.babara.reversi.statistics.view.Board;
import com.quavatia.babara.reversi.statistics.view.BoardSquare;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The online game (job 5) through the Play Games stand-in, against a second client in the test. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
    /**
     * The host screens' actions share this prefix, and screen() appends a suffix such as
     * "REAL_TIME_WAITING_ROOM".
     */
    private static final String ACTION = "com.google.android.gms.games.SHOW_";
    /**
     * Kept so that tearDown can pause, stop and destroy the activity after each test.
     */
    private ActivityController<MainActivity> app;

    /** A second Play Games client, made and signed in through the same calls; records its callbacks. */
    static class Peer implements InvocationHandler {
        final List<String> calls = new ArrayList<>();
        final List<byte[]> received = new ArrayList<>();
        /**
         * One proxy stands in for all five listener interfaces; casts pick the interface each API
         * call expects, and every callback ends in invoke.
         */
        final Object l = Proxy.newProxyInstance(Peer.class.getClassLoader(), new Class<?>[] { RoomUpdateListener.class,
                RoomStatusUpdateListener.class, RealTimeMessageReceivedListener.class,
                OnInvitationReceivedListener.class, GameHelper.GameHelperListener.class }, this);
        /**
         * The helper gets its own bare activity, apart from MainActivity.
         */
        final GameHelper h = new GameHelper(Robolectric.buildActivity(Activity.class).setup().get(), GameHelper.CLIENT_GAMES);
        Room room;
        Invitation invitation;
        /**
         * Filled in by onPeersConnected; send addresses its first id, so a message can only be
         * sent once the peer has connected.
         */
        List<String> peers;

        Peer() {
            h.setup((GameHelper.GameHelperListener) l);
            h.beginUserInitiatedSignIn();
            // Sign-in only completes once the scheduler runs, so the invitation listener is
            // registered afterwards on the signed-in client.
            AppDriver.run(20);
            Games.Invitations.registerInvitationListener(h.getApiClient(), (OnInvitationReceivedListener) l);
        }

        @SuppressWarnings("unchecked")
        public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
            // Methods declared on Object, such as equals, hashCode and toString, are answered by
            // the handler itself and are not recorded as callbacks.
            if (m.getDeclaringClass() == Object.class)
                return m.invoke(this, args);
            calls.add(m.getName());
            // args is null for methods without parameters.
            for (Object a : args == null ? new Object[0] : args) {
                if (a instanceof Room)
                    room = (Room) a;
                if (a instanceof Invitation)
                    invitation = (Invitation) a;
                if (a instanceof RealTimeMessage)
                    received.add(((RealTimeMessage) a).getMessageData());
            }
            if (m.getName().equals("onPeersConnected"))
                peers = (List<String>) args[1];
            return null;
        }

        RoomConfig.Builder config() {
            return RoomConfig.builder((RoomUpdateListener) l).setMessageReceivedListener((RealTimeMessageReceivedListener) l)
                    .setRoomStatusUpdateListener((RoomStatusUpdateListener) l);
        }

        String id() {
            // Valid only after a room callback has set room.
            return room.getParticipantId(h.getApiClient().playerId);
        }

        void quickGame() {
            Games.RealTimeMultiplayer.create(h.getApiClient(),
                    config().setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).build());
            AppDriver.run(100);
        }

        void send(byte[] data) {
            // A positive token means the message was accepted; 1.5 s of running then lets the app
            // handle it.
            assertTrue(Games.RealTimeMultiplayer.sendReliableMessage(h.getApiClient(), null, data, room.getRoomId(), peers.get(0)) > 0);
            AppDriver.run(1500);
        }

        /** Plays the first legal move of color on the app's board and sends it; returns its square. */
        int[] move(MultiplayerScene s, int color) {
            byte[] m = moveOf(s, color);
            send(m);
            // The move's row and column, read back from offsets 4 and 8.
            return new int[] { ByteMessageCodec.readBytesToInt(m, 4), ByteMessageCodec.readBytesToInt(m, 8) };
        }
    }

    /** The first legal move of color on the app's board, built as the app builds its moves. */
    static byte[] moveOf(MultiplayerScene s, int color) {
        Board b = new Board(board(s));
        int i = 0;
        while (!b.isValidMove(color, i / 8, i % 8))
            i++;
        b.makeMove(color, i / 8, i % 8);
        byte[] m = new byte[552];
        ByteMessageCodec.buildMovingDataMessage(m, i / 8, i % 8, b);
        return m;
    }

    @After
    public void tearDown() {
        if (app != null)
            app.pause().stop().destroy();
    }

    /** Starts the app and taps the main menu's multiplayer button. */
    private MainActivity start() {
        AppDriver.skipPermissionNotice();
        app = AppDriver.launch();
        // On the main menu, index 3 is the multiplayer button.
        AppDriver.tap(app.get(), AppDriver.menuButtons(app.get()).get(3));
        AppDriver.run(1000);
        assertTrue(AppDriver.shownLayer(app.get()) instanceof MultiplayerMenuScene);
        return app.get();
    }

    /** Signs in by the menu's sign-in button, which then gives its place to sign-out. */
    private static void signIn(MainActivity a) {
        // In the multiplayer menu, index 3 is sign-in and index 5 is sign-out, and their
        // visibility swaps on sign-in.
        List<org.a.g.f> b = AppDriver.menuButtons(a);
        assertTrue(b.get(3).getVisible() && !b.get(5).getVisible());
        AppDriver.tap(a, b.get(3));
        assertTrue(a.isSignedIn());
        assertTrue(!b.get(3).getVisible() && b.get(5).getVisible());
    }

    /** Takes the host screen the app asked for, checks its action and returns it. */
    private static Intent screen(MainActivity a, String action) {
        // Takes the next started-for-result intent, so screens have to be taken in the order the
        // app started them.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ACTION + action, i.getAction());
        return i;
    }

    private static void answer(MainActivity a, Intent screen, Intent data) {
        shadowOf(a).receiveResult(screen, Activity.RESULT_OK, data);
        AppDriver.run(1500);
    }

    /** Answers the waiting room as the host's screen does once the room is full. */
    private static MultiplayerScene waitingRoom(MainActivity a) {
        Intent i = screen(a, "REAL_TIME_WAITING_ROOM");
        // The room from the request's own extra is passed back as the result.
        answer(a, i, new Intent().putExtra(Multiplayer.EXTRA_ROOM, (Room) i.getParcelableExtra(Multiplayer.EXTRA_ROOM)));
        return (MultiplayerScene) AppDriver.shownLayer(a);
    }

    /** Signed in by the button, quick game, the peer auto-matched into the room, the waiting room answered. */
    private MultiplayerScene quickGame(Peer p) {
        MainActivity a = start();
        signIn(a);
        AppDriver.tap(a, AppDriver.menuButtons(a).get(0));
        // the waiting dialog showed until the room was created
        assertFalse(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GooglePlusLoadingDialog).findFirst().get().isShowing());
        p.quickGame();
        return waitingRoom(a);
    }

    static Board board(MultiplayerScene s) {
        return (Board) AppDriver.field(s, "board");
    }

    private static BoardSquare square(MultiplayerScene s, int row, int col) {
        return ((BoardSquare[][]) AppDriver.field(s, "squares"))[row][col];
    }

    private static int turn(MultiplayerScene s) {
        return (Integer) AppDriver.field(s, "currentTurn");
    }

    /** Taps the first hinted square and returns it. */
    private static BoardSquare tapHint(MainActivity a, MultiplayerScene s) {
        // Taps the first hinted square in the order AppDriver.find returns, then lets the move be
        // sent.
        for (BoardSquare q : AppDriver.find(s, BoardSquare.class))
            if (q.isHint()) {
                AppDriver.tap(a, q);
                AppDriver.run(1500);
                return q;
            }
        throw new AssertionError("no hint shown");
    }

    /** The last message the peer got is the 552-byte move to the square. */
    private static void assertMoveSent(Peer p, BoardSquare q) {
        byte[] m = p.received.get(p.received.size() - 1);
        assertEquals(552, m.length);
        // Kind 1, followed by the square's row and column.
        assertEquals(Arrays.asList(1, q.getRow(), q.getColumn()), Arrays.asList(ByteMessageCodec.readBytesToInt(m, 0),
                ByteMessageCodec.readBytesToInt(m, 4), ByteMessageCodec.readBytesToInt(m, 8)));
    }

    private static AlertDialog dialog(String message) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    @Test
    public void quickGameExchangesMoves() {
        Peer p = new Peer();
        MultiplayerScene s = quickGame(p);
        MainActivity a = app.get();
        // both sides take the greatest participant id as creator; the app joined first, so it plays 1
        assertEquals(Collections.max(Arrays.asList(p.id(), p.peers.get(0))), a.getRoomCreatorId());
        assertEquals(1, AppDriver.field(s, "localColor"));
        // The peer moves first as -1, which hands the turn to the app's color, 1.
        int[] r = p.move(s, -1);
        assertEquals(-1, square(s, r[0], r[1]).getType());
        assertEquals(1, turn(s));
        BoardSquare q = tapHint(a, s);
        assertMoveSent(p, q);
        assertEquals(1, q.getType());
        assertEquals(-1, turn(s));
        // The 4 starting discs plus 2 placed discs make 6.
        assertEquals(6, board(s).getPlayer1Count() + board(s).getPlayer2Count());
    }

    @Test
    public void invitationSentAcceptedAndBackAsksBeforeLeaving() {
        Peer p = new Peer();
        MainActivity a = start();
        signIn(a);
        AppDriver.tap(a, AppDriver.menuButtons(a).get(1));
        // The peer's player id is returned as the chosen opponent, so the app invites it; the peer
        // accepts by joining with the invitation it recorded.
        answer(a, screen(a, "SELECT_OPPONENTS"), new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS,
                new ArrayList<>(Collections.singletonList(p.h.getApiClient().playerId))));
        Games.RealTimeMultiplayer.join(p.h.getApiClient(), p.config().setInvitationIdToAccept(p.invitation.getInvitationId()).build());
        AppDriver.run(100);
        MultiplayerScene s = waitingRoom(a);
        // the inviter made the room: it plays -1 and moves first
        assertEquals(-1, AppDriver.field(s, "localColor"));
        BoardSquare q = tapHint(a, s);
        assertMoveSent(p, q);
        int[] r = p.move(s, 1);
        assertEquals(1, square(s, r[0], r[1]).getType());
        assertEquals(-1, q.getType());

        // Back during a game asks first; confirming leaves the room, which the peer sees as
        // onPeerLeft.
        a.onBackPressed();
        dialog("Leave this game?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(1000);
        assertTrue(AppDriver.shownLayer(a) instanceof MultiplayerMenuScene);
        assertTrue(p.calls.contains("onPeerLeft"));
        assertFalse(a.isConnectedToRoom());
    }

    @Test
    public void invitationReceivedShowsDialogThenInboxJoins() {
        Peer p = new Peer();
        MainActivity a = start();
        signIn(a);
        // The peer creates a room inviting the app's current player, so the app shows a dialog
        // naming the peer. Accepting it opens the inbox screen, whose "invitations" extra carries
        // the invitation passed back.
        Games.RealTimeMultiplayer.create(p.h.getApiClient(), p.config().addPlayersToInvite(
                new ArrayList<>(Collections.singletonList(Games.Players.getCurrentPlayerId(a.getApiClient())))).build());
        AppDriver.run(100);
        dialog(p.h.getApiClient().displayName + " invites you to a game. Accept?")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        Intent inbox = screen(a, "INVITATIONS");
        ArrayList<Invitation> list = inbox.getParcelableArrayListExtra("invitations");
        answer(a, inbox, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, list.get(0)));
        MultiplayerScene s = waitingRoom(a);
        assertEquals(1, AppDriver.field(s, "localColor"));
        int[] r = p.move(s, -1);
        assertEquals(-1, square(s, r[0], r[1]).getType());
        assertMoveSent(p, tapHint(a, s));
    }

    @Test
    public void pendingQuickGameReplayedAfterSignInAndCreatorAgreed() {
        Peer p = new Peer();
        // The peer's quick game starts before the app has signed in, so tapping quick game signs
        // the app in first and then joins the peer's room.
        p.quickGame();
        MainActivity a = start();
        List<org.a.g.f> b = AppDriver.menuButtons(a);
        AppDriver.tap(a, b.get(0));
        assertTrue(a.isSignedIn() && b.get(5).getVisible());
        assertEquals(0, AppDriver.field(a, "pendingMode"));
        MultiplayerScene s = waitingRoom(a);
        // the app joined the peer's room second: the greatest id is its own on both sides
        assertEquals(a.getMyParticipantId(), a.getRoomCreatorId());
        assertEquals(Collections.max(Arrays.asList(p.id(), p.peers.get(0))), a.getRoomCreatorId());
        assertEquals(-1, AppDriver.field(s, "localColor"));
        assertEquals(2, AppDriver.field(s, "state"));
    }

    @Test
    public void peerLeavingClosesRoomBackToMenuThenSignOut() {
        Peer p = new Peer();
        quickGame(p);
        MainActivity a = app.get();
        // The peer leaves through its own client while the app is in the game.
        Games.RealTimeMultiplayer.leave(p.h.getApiClient(), (RoomUpdateListener) p.l, p.room.getRoomId());
        AppDriver.run(1000);
        dialog("A player left the room.");
        assertTrue(AppDriver.shownLayer(a) instanceof MultiplayerMenuScene);
        assertFalse(a.isConnectedToRoom());
        // still signed in; sign-out swaps the buttons back
        List<org.a.g.f> b = AppDriver.menuButtons(a);
        assertTrue(b.get(5).getVisible());
        AppDriver.tap(a, b.get(5));
        assertFalse(a.isSignedIn());
        assertTrue(b.get(3).getVisible() && !b.get(5).getVisible());
    }

    @Test
    public void messageKindsAndBounds() {
        Peer p = new Peer();
        MultiplayerScene s = quickGame(p);
        Board before = new Board(board(s));
        byte[] good = moveOf(s, -1);
        // None of these messages may change the board or the turn: 3 bytes, 551 bytes, a row or
        // column of 8 or -1, and kind 3. For example, {1, 8, 0} is a move to row 8, which lies off
        // the 0..7 board.
        p.send(new byte[3]);
        p.send(Arrays.copyOf(good, 551));
        for (int[] bad : new int[][] { { 1, 8, 0 }, { 1, 0, 8 }, { 1, -1, 0 }, { 1, 0, -1 }, { 3, 2, 3 } }) {
            byte[] m = good.clone();
            for (int k = 0; k < 3; k++)
                ByteMessageCodec.writeIntToBytes(m, 4 * k, bad[k]);
            p.send(m);
        }
        // Compares all 64 squares with the copy taken before the bad messages.
        for (int i = 0; i < 64; i++)
            assertEquals(before.getSquareType(i / 8, i % 8), board(s).getSquareType(i / 8, i % 8));
        assertEquals(-1, turn(s));

        p.send(good);
        // One valid move on top of the 4 starting discs gives 5.
        assertEquals(5, board(s).getPlayer1Count() + board(s).getPlayer2Count());
        // a restart from the other side mid-game: the new board, counted as a win here
        ByteMessageCodec.buildRestartingDataMessage(good);
        p.send(good);
        assertTrue(board(s).isNewGame());
        assertEquals(-1, turn(s));
        // The restart counts one win in the first field of localScore.
        assertEquals(1, ((Triplet) AppDriver.field(s, "localScore")).first);
    }

    @Test
    public void timerMovesAtZeroOnLocalTurnOnly() {
        Peer p = new Peer();
        MultiplayerScene s = quickGame(p);
        org.a.g.f timer = (org.a.g.f) AppDriver.field(s, "moveTimer");
        // 31 s pass on the peer's turn, and the app sends nothing and leaves the board unchanged.
        AppDriver.run(31000);
        assertTrue(p.received.isEmpty());
        assertTrue(board(s).isNewGame());

        p.move(s, -1);
        // After 20.2 s of the app's turn its timer is in warning; another 10 s makes the app play
        // by itself.
        AppDriver.run(20200);
        assertTrue((Boolean) AppDriver.field(timer, "warning"));
        Board b = board(s);
        // Finds the move the timer is expected to play: the first legal square for 1, in the same
        // row-major order as moveOf.
        int first = 0;
        while (!b.isValidMove(1, first / 8, first % 8))
            first++;
        AppDriver.run(10000);
        assertMoveSent(p, square(s, first / 8, first % 8));
        assertEquals(1, square(s, first / 8, first % 8).getType());
        assertEquals(-1, turn(s));
    }
}
