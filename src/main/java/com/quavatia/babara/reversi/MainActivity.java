/*
 * Drives navigation as a small state machine: each menu callback shows the banner, sets sceneMode
 * and calls replaceScene. Every game start sets mode 3, installs a new game scene, and then tears
 * down and nulls each cached menu, so the next visit builds that menu anew. Menu scenes are
 * created lazily and reused while cached. Real-time room events and Bluetooth dialog callbacks end
 * in the same game-start path, and a two-message Bluetooth handshake settles which side each
 * device plays. Game exits leave any room and return to the menu chosen by exitTo.
 */
package com.quavatia.babara.reversi;

import android.support.v7.app.AlertDialog;

import com.quavatia.babara.bluetooth2.BluetoothCreateGameDialog;
import com.quavatia.babara.bluetooth2.BluetoothJoinGameDialog;
import com.quavatia.babara.multiplayer.BluetoothBaseActivity;
import com.quavatia.babara.multiplayer.MultiplayerActivity;
import com.quavatia.babara.reversi.bluetooth.ReversiBluetoothCreateGameDialog;
import com.quavatia.babara.reversi.dialog.AlertDialogHelper;
import com.quavatia.babara.reversi.background.BackgroundScene;
import com.quavatia.babara.reversi.bluetooth.menu.BluetoothMenuScene;
import com.quavatia.babara.reversi.game.modes.BaseReversiScene;
import com.quavatia.babara.reversi.game.modes.BluetoothReversiScene;
import com.quavatia.babara.reversi.game.modes.MultiplayerScene;
import com.quavatia.babara.reversi.game.modes.SinglePlayerScene;
import com.quavatia.babara.reversi.game.modes.TwoPlayerScene;
import com.quavatia.babara.reversi.guide.HelpScene;
import com.quavatia.babara.reversi.menu.main.MainMenuScene;
import com.quavatia.babara.reversi.menu.multiplayer.MultiplayerMenuScene;
import com.quavatia.babara.reversi.options.OptionScene;
import com.quavatia.babara.reversi.title.TitleScene;
import com.quavatia.babara.reversi.statistics.ByteMessageCodec;
import com.quavatia.babara.reversi.statistics.Settings;
import com.quavatia.babara.reversi.statistics.SoundManager;
import com.quavatia.babara.scene.Scene;
import com.quavatia.babara.scene.layer.SceneLayer;
import com.quavatia.babara.util.ScreenUtils;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

import java.util.HashMap;

import org.a.g.f;

/**
 * Hosts every scene and routes callbacks from menus, game scenes, Bluetooth dialogs and real-time
 * rooms. sceneMode records which menu is active, and isAdFree reads it.
 */
public class MainActivity extends BluetoothBaseActivity implements SceneLayer.Callback,
        BluetoothMenuScene.BluetoothSceneListener, BaseReversiScene.ExitListener,
        HelpScene.HelpSceneListener, MainMenuScene.MainMenuListener,
        MultiplayerMenuScene.MultiplayerMenuListener, OptionScene.OptionSceneListener {

    /**
     * Returned as-is by getAdAppId; the banner and interstitial ids come from the two instance
     * arrays below.
     */
    private static final byte[] adPublisherKeyBytes = { 'c', 'a', '-', 'a', 'p', 'p', '-', 'p', 'u', 'b',
            '-', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
            '~', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', };
    /**
     * Handed to the Bluetooth base through getBluetoothConfigChars, alongside the service name
     * from getBluetoothConfigName.
     */
    private static final char[] serviceUuidChars = { 'f', 'f', '6', '8', '5', 'd', '3', '0', '-', 'b', '2',
            '0', '0', '-', '1', '1', 'e', '2', '-', '9', 'e', '9', '6', '-', '0', '8', '0', '0',
            '2', '0', '0', 'c', '9', 'a', '6', '6', };
    /**
     * primaryKeyBytes feeds banners and alternateKeyBytes feeds interstitials.
     */
    private final byte[] primaryKeyBytes = { 'c', 'a', '-', 'a', 'p', 'p', '-', 'p', 'u', 'b',
            '-', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
            '/', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', };
    private final byte[] alternateKeyBytes = { 'c', 'a', '-', 'a', 'p', 'p', '-', 'p', 'u', 'b',
            '-', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
            '/', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', };
    ///////////////////////////////////////////////////////////////////////////
    // Scenes
    ///////////////////////////////////////////////////////////////////////////

    // シーンの状態...
    // 0: ホーム、ユーザーの選択画面
    // 1: マルチプレイヤー選択
    // 2: Bluetoothマルチプレイヤー選択
    // 3: ゲーム中
    private int sceneMode = 0;
    /**
     * Cached menu scenes: each is created on its first visit, reused while non-null, and nulled by
     * cleanupAllScenes when a game starts.
     */
    private MainMenuScene homeScene = null;
    private BluetoothMenuScene bluetoothTwoPlayersScene = null;
    private MultiplayerMenuScene multiplayerScene = null;
    private OptionScene optionsScene = null;
    /**
     * Set only in onRoomReady and cleared in onReversiSceneExitGame; single-player, two-player and
     * Bluetooth games never set it.
     */
    private MultiplayerScene reversiGame = null;

    @Override
    protected byte[] getAdAppId() {
        return adPublisherKeyBytes;
    }

    @Override
    protected byte[] getBannerAdUnitId() {
        // Tiny screens get no key.
        return ScreenUtils.isTinyScreen() ? null : primaryKeyBytes;
    }

    @Override
    public boolean isSignedIn() {
        return super.isSignedIn();
    }

    @Override
    protected byte[] getInterstitialAdUnitId() {
        return alternateKeyBytes;
    }

    /**
     * Only mode 3, a running game, counts as ad free; every menu mode returns false.
     */
    @Override
    protected boolean isAdFree() {
        return sceneMode == 3;
    }

    @Override
    protected int getRequiredPermissions() {
        // The base default flags are ORed with the Bluetooth permission bit, so the result carries
        // both.
        return super.getDefaultPermissionFlags() | permissionBluetooth;
    }

    protected void onSceneStart() {
        // NoOp
    }

    @Override
    protected char[] getBluetoothConfigChars() {
        return serviceUuidChars;
    }

    @Override
    protected String getBluetoothConfigName() {
        return "BabaraReversiBluetoothService";
    }

    @Override
    protected int getReadBufferSize() {
        return 552;
    }

    protected int getMinPlayers2() {
        return 1;
    }

    @Override
    protected int getMaxPlayers() {
        // Together with getMinPlayers this fixes the player count at two.
        return 2;
    }

    @Override
    protected int getMinPlayers() {
        return 2;
    }

    @Override
    protected BluetoothCreateGameDialog createDiscoverableDialog() {
        return new ReversiBluetoothCreateGameDialog(this, requestDiscoverable, this);
    }

    @Override
    protected AlertDialog.Builder createAlertDialogBuilder() {
        // The helper receives 0 here and 1 for Bluetooth alerts.
        return AlertDialogHelper.createAlertDialogBuilder(this, 0);
    }

    @Override
    protected AlertDialog.Builder createBluetoothAlertBuilder() {
        return AlertDialogHelper.createAlertDialogBuilder(this, 1);
    }

    /**
     * Calls cleanup and then detaches the argument from its parent. A null argument is skipped, so
     * menus that were never visited are fine.
     */
    private void cleanupScene(f scene) {
        if (scene != null) {
            scene.cleanup();
            scene.setParent(null);
        }
    }

    /**
     * Each field is nulled after cleanup so that the lazy checks in the menu callbacks rebuild the
     * scene on the next visit instead of reusing a cleaned one. reversiGame is not touched here.
     */
    private void cleanupAllScenes() {
        cleanupScene(homeScene);
        homeScene = null;
        cleanupScene(bluetoothTwoPlayersScene);
        bluetoothTwoPlayersScene = null;
        cleanupScene(multiplayerScene);
        multiplayerScene = null;
        cleanupScene(optionsScene);
        optionsScene = null;
    }

    @Override
    protected void returnToHomeScene() {
        if (bannerView != null) {
            bannerView.showBottom();
        }
        // Reuses the cached home menu unless a game start has cleared it.
        if (homeScene == null) {
            homeScene = new MainMenuScene(this);
        }
        sceneMode = 0;
        super.replaceScene(homeScene);
    }

    @Override
    protected void onRoomReady() {
        if (bannerView != null) {
            bannerView.showBottom();
        }
        // Mode 3 must be set before the switch because isAdFree reads it.
        sceneMode = 3;
        // The room creator plays -1 and every other participant plays 1, so the two sides always
        // differ.
        reversiGame = new MultiplayerScene(this, super.isRoomCreator() ? -1 : 1);
        super.replaceScene(reversiGame);
        // Menus are torn down only after replaceScene has installed the game scene.
        cleanupAllScenes();
        super.logEvent("play_multiplayer_game");
    }

    @Override
    protected void onRoomClosed() {
        // Closing a room returns to the multiplayer menu rather than home.
        onMainSceneMultiplayer();
    }

    @Override
    protected void onParticipantRemoved(MultiplayerActivity.ParticipantInfo info) {
        // NoOp.
    }

    @Override
    protected void onCreateScene(Scene firstScene) {
        firstScene.addChild(new BackgroundScene());
    }

    @Override
    protected void onMessageReceived(RealTimeMessage message) {
        // Messages that arrive while no multiplayer game is running are dropped.
        if (reversiGame != null) {
            reversiGame.onRealTimeMessageReceived(message);
        }
    }

    @Override
    protected void setActiveSceneVisible(boolean visible) {
        // Modes 0 and 3 both fall through to homeScene. During a game, cleanupAllScenes has
        // already nulled homeScene, so only the banner changes.
        if (sceneMode == 1) {
            if (multiplayerScene != null) {
                multiplayerScene.setVisible(visible);
            }
        } else if (sceneMode == 2) {
            if (bluetoothTwoPlayersScene != null) {
                bluetoothTwoPlayersScene.setVisible(visible);
            }
        } else {
            if (homeScene != null) {
                homeScene.setVisible(visible);
            }
        }
        // The banner follows the same flag: it is shown at the bottom when visible and hidden
        // otherwise.
        if (bannerView != null) {
            if (visible) {
                bannerView.showBottom();
            } else {
                bannerView.hide();
            }
        }
    }

    @Override
    public void onMainSceneSinglePlayerGame() {
        if (bannerView != null) {
            bannerView.showBottom();
        }
        // Unlike the menus, a fresh game scene is built every time and is never cached.
        sceneMode = 3;
        super.replaceScene(new SinglePlayerScene(this));
        cleanupAllScenes();
        super.logEvent("play_single_play_game");
    }

    @Override
    public void onMainSceneTwoPlayersGame() {
        if (bannerView != null) {
            bannerView.showBottom();
        }
        sceneMode = 3;
        super.replaceScene(new TwoPlayerScene(this));
        cleanupAllScenes();
        super.logEvent("play_two_player_game");
    }

    @Override
    public void onMainSceneBluetoothTwoPlayers() {
        if (bannerView != null) {
            bannerView.showBottom();
        }
        if (bluetoothTwoPlayersScene == null) {
            bluetoothTwoPlayersScene = new BluetoothMenuScene(this);
        }
        sceneMode = 2;
        super.replaceScene(bluetoothTwoPlayersScene);
    }

    @Override
    public void onMainSceneMultiplayer() {
        if (bannerView != null) {
            bannerView.showBottom();
        }
        if (multiplayerScene == null) {
            multiplayerScene = new MultiplayerMenuScene(this);
        }
        sceneMode = 1;
        super.replaceScene(multiplayerScene);
    }

    @Override
    public void onMainSceneOptions() {
        if (bannerView != null) {
            bannerView.showBottom();
        }
        if (optionsScene == null) {
            optionsScene = new OptionScene(this, 60);
        }
        // Mode 0 is reused for options, so setActiveSceneVisible toggles homeScene rather than
        // optionsScene while options are shown.
        sceneMode = 0;
        super.replaceScene(optionsScene);
        super.logEvent("open_options");
    }

    @Override
    public void onMainSceneAbout() {
        // Leaves sceneMode and the banner as they were, so the previous mode still governs
        // isAdFree and setActiveSceneVisible.
        super.replaceScene(new TitleScene(this, holyBibleMessage));
        super.logEvent("open_about");
    }

    @Override
    public void onMainSceneHelp() {
        if (bannerView != null) {
            bannerView.showBottom();
        }
        sceneMode = 0;
        super.replaceScene(new HelpScene(this));
        super.logEvent("open_help");
    }

    @Override
    public void onMainSceneAppList() {
        super.showCustomDialogWhenIdle();
        super.logEvent("open_app_list");
    }

    @Override
    public void onMainSceneShare() {
        String title = getString(R.string.app_name);
        String content = getString(R.string.share_content);
        super.shareText(title, content);
        super.logEvent("open_share");
    }

    @Override
    public void onMultiplayerSceneSendInvitation() {
        super.sendInvitation();
        super.logEvent("send_multiplayer_invitation");
    }

    @Override
    public void onMultiplayerSceneShowInvitation() {
        super.showInvitation();
        super.logEvent("open_multiplayer_invitation");
    }

    @Override
    public void onMultiplayerSceneSignIn() {
        // Sign-in starts only when the user is not signed in, so taps while already signed in do
        // nothing.
        if (!super.isSignedIn()) {
            super.beginSignIn();
        }
    }

    @Override
    public void onMultiplayerSceneSignOut() {
        // The menu is told about the sign-out only if it is cached and a sign-out actually
        // happened.
        if (super.isSignedIn()) {
            super.signOut();
            if (multiplayerScene != null) {
                multiplayerScene.onSignedOut();
            }
        }
    }

    @Override
    public void onMultiplayerSceneQuickGame() {
        super.quickGame();
        super.logEvent("play_multiplayer_quick_game");
    }

    @Override
    public void onMultiplayerSceneBack() {
        returnToHomeScene();
    }

    @Override
    public void onReversiSceneExitGame(int exitTo) {
        // leaveRoom is called whatever exitTo is, including after local and Bluetooth games.
        super.leaveRoom();
        reversiGame = null;
        // exitTo 1 goes to the multiplayer menu, 2 goes to the Bluetooth menu, and any other value
        // goes home.
        if (exitTo == 1) {
            onMainSceneMultiplayer();
        } else if (exitTo == 2) {
            onMainSceneBluetoothTwoPlayers();
        } else {
            returnToHomeScene();
        }
    }

    @Override
    public void onBluetoothSceneCreateGame() {
        super.requestEnableBluetoothIfIdle();
        super.logEvent("create_bluetooth_game");
    }

    @Override
    public void onBluetoothSceneJoinGame() {
        super.requestConnectBluetoothIfIdle();
        super.logEvent("join_bluetooth_game");
    }

    /**
     * Handshake step 1 (creator): once a device connects, the creator sends its "first_player"
     * choice as a 4-byte int. If none was chosen it sends -1.
     */
    @Override
    public void onBluetoothCreateGameDialogDeviceConnected(BluetoothCreateGameDialog dialog,
            HashMap<String, Object> results) {
        Integer player = (Integer) results.get("first_player");
        byte[] bytes = new byte[4];
        ByteMessageCodec.writeIntToBytes(bytes, 0, player != null ? player : -1);
        dialog.sendMessage(bytes);
    }

    @Override
    public void onBluetoothCreateGameDialogMessageSent(BluetoothCreateGameDialog dialog,
            HashMap<String, Object> results) {
        // NoOp.
    }

    @Override
    public void onBluetoothCreateGameDialogMessageReceived(BluetoothCreateGameDialog dialog,
            byte[] msg) {
        // Handshake step 3 (creator): the int received is the joiner's echo of the creator's own
        // choice, and the creator plays it unchanged. For example, it sent 1, gets 1 back and
        // starts with localDiskType 1.
        int creatorPlayer = ByteMessageCodec.readBytesToInt(msg, 0);
        // The dialog is dismissed before the game scene replaces the menu.
        dialog.dismiss(true);
        startBluetoothGame(creatorPlayer);
    }

    @Override
    public void onBluetoothJoinGameDialogDeviceConnected(BluetoothJoinGameDialog dialog,
            HashMap<String, Object> results) {
        // NoOp.
    }

    /**
     * Handshake step 2 (joiner): the joiner stores the creator's value under the same
     * "first_player" key, then echoes it back as 4 bytes.
     */
    @Override
    public void onBluetoothJoinGameDialogMessageReceived(BluetoothJoinGameDialog dialog, byte[] msg) {
        int creatorPlayer = ByteMessageCodec.readBytesToInt(msg, 0);
        dialog.addParameter("first_player", creatorPlayer);
        byte[] bytes = new byte[4];
        ByteMessageCodec.writeIntToBytes(bytes, 0, creatorPlayer);
        dialog.sendMessage(bytes);
    }

    @Override
    public void onBluetoothJoinGameDialogMessageSent(BluetoothJoinGameDialog dialog,
            HashMap<String, Object> results) {
        // Handshake step 4 (joiner): once the echo is sent, the joiner reads first_player from
        // results and plays the negated value. With 1 the creator plays 1 and the joiner -1; with
        // -1 they play -1 and 1.
        Integer player = (Integer) results.get("first_player");
        dialog.dismiss(true);
        startBluetoothGame(-1 * player);
    }

    @Override
    public void onBluetoothSceneClose() {
        // Home is shown first, and then the base is asked to confirm turning Bluetooth off.
        returnToHomeScene();
        super.confirmDisableBluetooth();
    }

    /**
     * localDiskType is the side this device plays; the two handshake ends reach here with opposite
     * signs.
     */
    private void startBluetoothGame(int localDiskType) {
        if (bannerView != null) {
            bannerView.showBottom();
        }
        sceneMode = 3;
        super.replaceScene(new BluetoothReversiScene(this, localDiskType));
        cleanupAllScenes();
        super.logEvent("play_bluetooth_game");
    }

    @Override
    public void onOptionSceneApply() {
        returnToHomeScene();
    }

    @Override
    public void onBaseAboutSceneClose() {
        returnToHomeScene();
    }

    @Override
    public void onHelpSceneClose() {
        returnToHomeScene();
    }

    /**
     * The base singletons come up first. The local ones are released in reverse order in
     * releaseResources.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();
        Settings.getInstance().init(this);
        SoundManager.getInstance().init(this);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        SoundManager.purgeInstance();
        Settings.purgeInstance();
    }

    @Override
    public void onOptionSceneCancel() {
        returnToHomeScene();
    }

    @Override
    protected void onPauseGame() {
        // NoOp.
    }

    @Override
    protected void onSceneReady() {
        // NoOp.
    }

    protected void onSceneStop() {
        // NoOp.
    }

    @Override
    public void onSignInSucceeded() {
        super.onSignInSucceeded();
        // Only a cached multiplayer menu is told. If the menu was never opened, or a game start
        // cleared it, nothing is notified.
        if (multiplayerScene != null) {
            multiplayerScene.onSignedIn();
        }
    }
}
