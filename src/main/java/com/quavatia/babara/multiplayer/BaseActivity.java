/*
 * Abstract game activity that handles window setup, ads, analytics, a one-time permission notice
 * and the exit dialog, and leaves the game content to subclass hooks. onCreate runs onPrepare,
 * sets the layout, sets up ads, calls initGame, attaches the rendering view and starts a
 * LayerLoader. When loading completes, onLayerLoadingCompleted creates the Scene once, then calls
 * returnToHomeScene and onSceneReady. The app-info request started there fills
 * interstitialIntervalSec and holyBibleMessage and can trigger the update dialog through the
 * listener callbacks. Pause and resume are passed on to the scene, the sharedDirector instance and
 * the banner, and UserPresentReceiver holds off the scene resume while the screen is locked.
 */
package com.quavatia.babara.multiplayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quavatia.babara.BaseApplication;
import com.quavatia.babara.R;
import com.quavatia.babara.ads.AdBanner;
import com.quavatia.babara.dialog.AppListDialog;
import com.quavatia.babara.scene.Scene;
import com.quavatia.babara.scene.BaseScene;
import com.quavatia.babara.scene.loader.LayerLoader;
import com.quavatia.babara.scene.loader.listener.LayerLoadingListener;
import com.quavatia.babara.storage.IdleRunner;
import com.quavatia.babara.storage.MyAppInfoDataManager;
import com.quavatia.babara.storage.MyAppInfoDataManager.MyAppInfoDataManagerListener;
import com.quavatia.babara.storage.ResourceCache;
import com.quavatia.babara.storage.SoundCache;
import com.quavatia.babara.storage.TextureCache;
import com.quavatia.babara.util.AppUtils;
import com.quavatia.babara.widget.CacheRegistry;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The activity is its own dismiss, app-info and layer-loading listener, so those callbacks arrive
 * on the methods below.
 */
public abstract class BaseActivity extends AppCompatActivity implements DialogInterface.OnDismissListener,
    MyAppInfoDataManagerListener, LayerLoadingListener {

  /**
   * Bit flags that getRequiredPermissions and getDefaultPermissionFlags combine.
   * showPermissionDialog tests each bit to show or hide one title/description row; for example
   * flags 7 (1|2|4) show only the network access, network connection and wake lock rows.
   */
  protected final int permissionNetworkAccess = 1;
  protected final int permissionNetworkConnection = 1 << 1;
  protected final int permissionWakeLock = 1 << 2;
  protected final int permissionBluetooth = 1 << 3;
  protected final int permissionExternalStorage = 1 << 4;
  protected final int permissionVibration = 1 << 5;

  /**
   * onRequestPermissionsResult compares against this code and ignores results that carry any other
   * code.
   */
  protected final int permissionRequestCode = 500;

  /**
   * Null until the first layer-loading completion. onBackPressed, onPause, resumeScene and
   * isSceneLoaded check for null; replaceScene should only be called once the scene exists.
   */
  protected Scene scene = null;
  /**
   * Created the first time showExitDialog runs and reused after that.
   */
  protected Dialog exitDialog = null;
  protected AdBanner bannerView = null;

  protected InterstitialAd interstitialAd = null;
  /**
   * -1 means no interval has come from the app-info callback yet, and canShowInterstitial refuses;
   * once set, a value of 0 or less means no throttling.
   */
  protected long interstitialIntervalSec = -1;

  /**
   * Holds the last message passed to onMyAppInfoDataManagerUpdateHolyBibleMessage; null until that
   * callback arrives.
   */
  protected String holyBibleMessage = null;
  /**
   * Stays null when isAnalyticsEnabled returns false, which turns logEvent into a no-op.
   */
  protected FirebaseAnalytics analytics = null;
  // Registered while a resume waits for the unlock; it goes on pause and comes back on resume.
  protected UserPresentReceiver userPresentReceiver = null;

  public BaseActivity() {
  }

  @Override
  public void onBackPressed() {
    // The scene gets the back key first, and the exit dialog appears only when the scene returns
    // false. Before the scene exists, back does nothing.
    if (scene != null && !scene.onBackPressed()) {
      showExitDialog();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // keep screen on
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // full screen
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Runs before setContentView and before any ad, analytics or game setup.
    onPrepare();

    setContentView(getLayoutResId());
    // While this activity is in front, the hardware volume keys adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // The ad app id arrives as bytes and is decoded with the platform default charset; a null or
    // empty array skips MobileAds initialisation.
    byte[] bytes = getAdAppId();
    if (bytes != null && bytes.length > 0) {
      MobileAds.initialize(getApplicationContext(), new String(bytes));
    }

    bannerView = new AdBanner(this, getBannerAdUnitId(), R.id.layout_ad_top, R.id.layout_ad_bottom);

    initInterstitialAd();

    if (isAnalyticsEnabled()) {
      analytics = FirebaseAnalytics.getInstance(this);
    }

    // Runs before the rendering view is attached and before layer loading starts, so settings a
    // subclass makes here, such as the Bluetooth config, are already in place.
    initGame();

    org.a.h.b view = new org.a.h.b(this);
    // The context-preserving setting is applied to the view before it is added to the layout and
    // attached.
    AppUtils.setPreserveEGLContextOnPause(view);
    LinearLayout layoutView = findViewById(R.id.layout_view);
    layoutView.addView(view);

    org.a.g.c director = org.a.g.c.sharedDirector();
    director.setLandscape(isLandscapeMode());
    director.setDisplayFPS(false);
    // 1/60 s, about 0.0167 s per frame, which is 60 frames per second.
    director.setAnimationInterval(1.0f / 60.0f);
    director.attachInView(view);

    // Started after the view is attached; completion comes back through onLayerLoadingCompleted.
    LayerLoader loader = new LayerLoader(this);
    loader.run();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The singleton caches are purged before the subclass's releaseResources and before
    // destroyInstance; the banner is destroyed last.
    ResourceCache.purgeInstance();
    CacheRegistry.purgeInstance();
    TextureCache.purgeInstance();
    SoundCache.purgeInstance();
    IdleRunner.purgeInstance();
    releaseResources();
    org.a.g.c.destroyInstance();

    if (bannerView != null) {
      bannerView.destroy();
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    setActiveSceneVisible(true);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Starts as true, so when the menu key is turned into a back press the event counts as
    // handled.
    boolean success = true;
    switch (keyCode) {
    case KeyEvent.KEYCODE_MENU:
      // While ad-free (for the game: during a game) the menu key acts as back; otherwise the default handling applies.
      if (isAdFree()) {
        onBackPressed();
      } else {
        success = super.onKeyUp(keyCode, event);
      }
      break;

    default:
      success = super.onKeyUp(keyCode, event);
      break;
    }

    return success;
  }

  @Override
  public void onLayerLoadingCompleted() {
    // The scene is created only once. Later completions only repeat returnToHomeScene and
    // onSceneReady.
    if (scene == null) {
      scene = new Scene();
      onCreateScene(scene);

      // The scene is started before the app-info request and the permission notice are scheduled.
      scene.run();

      // runOnUiThread runs this at once when already on the UI thread and posts it otherwise; both
      // the app-info request and the permission notice happen only on the first completion.
      runOnUiThread(new Runnable() {
        public void run() {
          new MyAppInfoDataManager().request(BaseActivity.this, BaseActivity.this);
          showPermissionDialog();
        }
      });
    }

    // Runs on every completion, the first included, and always after the scene exists.
    returnToHomeScene();

    onSceneReady();
  }

  @Override
  public void onMyAppInfoDataManagerCompleted(boolean updateAvailable) {
    // The interstitial is requested only when no update is available, and canShowInterstitial
    // still refuses if the interval callback has not set interstitialIntervalSec.
    if (!updateAvailable) {
      requestInterstitialAd();
    }
  }

  @Override
  public void onMyAppInfoDataManagerInterstitialAdInterval(int intervalSec) {
    interstitialIntervalSec = intervalSec;
  }

  @Override
  public void onMyAppInfoDataManagerUpdateAvailable() {
    // No update prompt is shown while the app is ad-free.
    if (!isAdFree()) {
      showUpdateDialog();
    }
  }

  @Override
  public void onMyAppInfoDataManagerUpdateHolyBibleMessage(String msg) {
    holyBibleMessage = msg;
  }

  @Override
  public void onPause() {
    super.onPause();

    // Order on pause: scene, sharedDirector instance, any pending unlock receiver, subclass hook,
    // banner. Removing the receiver here stops a later unlock from resuming the scene while the
    // activity is paused.
    if (scene != null) {
      scene.onPause();
    }
    org.a.g.c.sharedDirector().onPause();
    if (userPresentReceiver != null) {
      unregisterReceiver(userPresentReceiver);
      userPresentReceiver = null;
    }

    onPauseGame();

    if (bannerView != null) {
      bannerView.pause();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // Only the first grant result is looked at. On denial a toast explains the external storage
    // need and the app's system details screen is opened so the user can grant it there.
    if (requestCode == permissionRequestCode) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        onStoragePermissionGranted();

      } else {

        Toast.makeText(this, R.string.babaralib_permission_rationale_external_storage_desc,
            Toast.LENGTH_LONG).show();

        // go to the app details settings screen
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme together with this package name selects this app's details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    org.a.g.c director = org.a.g.c.sharedDirector();
    // The activity goes into the static field only when getActivity() returns null; onResume is
    // called in both cases.
    if (director.getActivity() == null) {
      org.a.g.c.a_4 = this;
    }
    director.onResume();

    // While the keyguard is up the scene stays paused. The receiver unregisters itself on the
    // first ACTION_USER_PRESENT and resumes then, or onPause unregisters it.
    if (AppUtils.isInKeyguardRestrictedInputMode(this)) {
      // screen is locked: resume the scene once the user unlocks it
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_USER_PRESENT);
      userPresentReceiver = new UserPresentReceiver();
      registerReceiver(userPresentReceiver, filter);

    } else {
      // Not locked, so the scene resumes and onSceneReady is called right away.
      resumeScene();
    }

    if (bannerView != null) {
      bannerView.resume();
    }
  }

  protected abstract void onCreateScene(Scene s);

  protected abstract void onPauseGame();

  protected abstract void onPrepare();

  protected abstract void onSceneReady();

  protected abstract void returnToHomeScene();

  /**
   * Empty by default; onRequestPermissionsResult calls it when the first result is granted.
   */
  protected void onStoragePermissionGranted() {
  }

  protected abstract void initGame();

  protected abstract void releaseResources();

  protected abstract byte[] getAdAppId();

  protected abstract boolean isAdFree();

  protected abstract byte[] getBannerAdUnitId();

  protected abstract byte[] getInterstitialAdUnitId();

  protected abstract int getRequiredPermissions();

  protected abstract void setActiveSceneVisible(boolean visible);

  // network access, network connection and wake lock
  protected int getDefaultPermissionFlags() {
    // Evaluates to 7. A subclass can add bits with OR, for example 7 | permissionBluetooth (8) =
    // 15.
    return permissionNetworkAccess | permissionNetworkConnection | permissionWakeLock;
  }

  protected int getLayoutResId() {
    return R.layout.babaralib_main;
  }

  protected boolean isAnalyticsEnabled() {
    return true;
  }

  protected boolean isLandscapeMode() {
    // Orientation comes from the Application, so the application class must extend BaseApplication
    // or this cast throws ClassCastException.
    return ((BaseApplication) getApplicationContext()).isLandscape();
  }

  protected void replaceScene(BaseScene layer) {
    // Uses the scene field directly, so it needs the first onLayerLoadingCompleted to have run.
    scene.runScene(layer);
  }

  protected void showPermissionDialog() {
    // The notice is shown once: is_informed in the "Permission" preferences is set when OK is
    // pressed or when no permissions are required, and after that every call returns early.
    final SharedPreferences pref = getSharedPreferences("Permission", Context.MODE_PRIVATE);
    if (pref == null) {
      return;
    }

    boolean isInformed = pref.getBoolean("is_informed", false);
    if (isInformed) {
      return;
    }

    final int flags = getRequiredPermissions();
    // Zero or negative flags leave nothing to explain, so the notice is marked as informed without
    // being shown.
    if (flags <= 0) {
      pref.edit().putBoolean("is_informed", true).apply();
      return;
    }

    LayoutInflater inflater = LayoutInflater.from(this);

    View layout = inflater.inflate(R.layout.babaralib_permissions, null);

    // Each bit shows its row or hides it with GONE so hidden rows take no space; for example flags
    // 17 (1|16) show only network access and external storage.
    if ((flags & permissionNetworkAccess) == permissionNetworkAccess) {
      layout.findViewById(R.id.text_network_access_title).setVisibility(View.VISIBLE);
      layout.findViewById(R.id.text_network_access_desc).setVisibility(View.VISIBLE);
    } else {
      layout.findViewById(R.id.text_network_access_title).setVisibility(View.GONE);
      layout.findViewById(R.id.text_network_access_desc).setVisibility(View.GONE);
    }

    if ((flags & permissionNetworkConnection) == permissionNetworkConnection) {
      layout.findViewById(R.id.text_view_network_connection_title).setVisibility(View.VISIBLE);
      layout.findViewById(R.id.text_view_network_connection_desc).setVisibility(View.VISIBLE);
    } else {
      layout.findViewById(R.id.text_view_network_connection_title).setVisibility(View.GONE);
      layout.findViewById(R.id.text_view_network_connection_desc).setVisibility(View.GONE);
    }

    if ((flags & permissionWakeLock) == permissionWakeLock) {
      layout.findViewById(R.id.text_wake_lock_title).setVisibility(View.VISIBLE);
      layout.findViewById(R.id.text_wake_lock_desc).setVisibility(View.VISIBLE);
    } else {
      layout.findViewById(R.id.text_wake_lock_title).setVisibility(View.GONE);
      layout.findViewById(R.id.text_wake_lock_desc).setVisibility(View.GONE);
    }

    if ((flags & permissionBluetooth) == permissionBluetooth) {
      layout.findViewById(R.id.text_bluetooth_title).setVisibility(View.VISIBLE);
      layout.findViewById(R.id.text_bluetooth_desc).setVisibility(View.VISIBLE);
    } else {
      layout.findViewById(R.id.text_bluetooth_title).setVisibility(View.GONE);
      layout.findViewById(R.id.text_bluetooth_desc).setVisibility(View.GONE);
    }

    if ((flags & permissionExternalStorage) == permissionExternalStorage) {
      layout.findViewById(R.id.text_external_storage_title).setVisibility(View.VISIBLE);
      layout.findViewById(R.id.text_external_storage_desc).setVisibility(View.VISIBLE);
    } else {
      layout.findViewById(R.id.text_external_storage_title).setVisibility(View.GONE);
      layout.findViewById(R.id.text_external_storage_desc).setVisibility(View.GONE);
    }

    if ((flags & permissionVibration) == permissionVibration) {
      layout.findViewById(R.id.text_vibration_title).setVisibility(View.VISIBLE);
      layout.findViewById(R.id.text_vibration_desc).setVisibility(View.VISIBLE);
    } else {
      layout.findViewById(R.id.text_vibration_title).setVisibility(View.GONE);
      layout.findViewById(R.id.text_vibration_desc).setVisibility(View.GONE);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.babaralib_permission_title);
    builder.setView(layout);
    // The dialog cannot be cancelled, so the user must pick OK or finish the app. Finishing leaves
    // is_informed unset, so the notice appears again on the next launch.
    builder.setCancelable(false);

    builder.setPositiveButton(R.string.babaralib_ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        pref.edit().putBoolean("is_informed", true).apply();
      }
    });

    builder.setNegativeButton(R.string.babaralib_finish_app,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            BaseActivity.this.finish();
          }
        });

    builder.show();
  }

  protected void logEvent(String id) {
    if (analytics != null) {
      // The event is sent with no parameters.
      analytics.logEvent(id, null);
    }
  }

  protected void shareText(final String title, final String desc) {
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
    // The Play web URL is added to the description text after a space.
    sendIntent.putExtra(Intent.EXTRA_TEXT, desc + " " + AppUtils.getGooglePlayWebUrl(this));
    sendIntent.setType("text/plain");
    startActivity(Intent.createChooser(sendIntent, getString(R.string.babaralib_share_title, title)));
  }

  protected void shareTextWhenIdle(final String title, final String desc) {
    // IdleRunner runs one task at a time; if a task is already running, this share request is
    // dropped rather than queued.
    if (!IdleRunner.getInstance().isRunning()) {
      IdleRunner.getInstance().run(new Runnable() {

        @Override
        public void run() {
          shareText(title, desc);
        }
      });
    }
  }

  protected void initInterstitialAd() {
    byte[] bytes = getInterstitialAdUnitId();
    // With no interstitial unit id, interstitialAd stays null and requestInterstitialAd returns at
    // once.
    if (bytes != null) {
      interstitialAd = new InterstitialAd(this);

      interstitialAd.setAdUnitId(new String(bytes));

      interstitialAd.setAdListener(new AdListener() {

        public void onAdLoaded() {
          // The ad is shown as soon as it loads unless the activity is ad-free at that moment.
          if (!isAdFree()) {
            interstitialAd.show();
          }
        }

        public void onAdFailedToLoad(int errorCode) {
        }
      });
    }
  }

  protected boolean canShowInterstitial() {
    // interval not received yet
    if (interstitialIntervalSec <= -1) {
      return false;

    } else if (interstitialIntervalSec <= 0) {
      return true;
    }

    // Throttling uses the time of the last allowed request, stored under "time". The first call
    // only records the current time and refuses. Example with a 300 s interval: stored 1,000,000
    // ms and now 1,200,000 ms gives a gap of 200,000, which is under 300,000, so it refuses. At
    // 1,300,000 ms the gap equals 300,000, so it allows and stores 1,300,000.
    SharedPreferences pref = getSharedPreferences("interstitial_ad", Context.MODE_PRIVATE);
    if (pref == null) {
      return false;
    }

    long currentTime = System.currentTimeMillis();
    long lastTime = pref.getLong("time", -1);
    if (lastTime <= -1) {
      SharedPreferences.Editor editor = pref.edit();
      editor.putLong("time", currentTime);
      editor.apply();
      return false;

    } else if (currentTime - lastTime < interstitialIntervalSec * 1000) {
      return false;
    }

    SharedPreferences.Editor editor = pref.edit();
    editor.putLong("time", currentTime);
    editor.apply();
    return true;
  }

  protected void requestInterstitialAd() {
    if (interstitialAd == null) {
      return;
    }

    if (!canShowInterstitial()) {
      return;
    }

    AdRequest interstitialAdRequest = new AdRequest.Builder().build();
    // Once loaded, the ad is shown by the listener set in initInterstitialAd.
    interstitialAd.loadAd(interstitialAdRequest);
  }

  protected boolean isSceneLoaded() {
    return (scene != null);
  }

  protected void showCustomDialog() {
    AppListDialog dialog = new AppListDialog(this);
    // The activity is the dismiss listener, so onDismiss makes the active scene visible again when
    // this dialog closes.
    dialog.setOnDismissListener(this);
    dialog.show();
  }

  protected void showCustomDialogWhenIdle() {
    if (!IdleRunner.getInstance().isRunning()) {
      // The scene is hidden before the dialog is queued and made visible again by onDismiss; if
      // another idle task is running, neither happens.
      setActiveSceneVisible(false);
      IdleRunner.getInstance().run(new Runnable() {

        @Override
        public void run() {
          showCustomDialog();
        }
      });
    }
  }

  protected void resumeScene() {
    // Does nothing before the scene exists. Otherwise it resumes the scene and calls onSceneReady;
    // this covers both a normal resume and the resume after unlock.
    if (scene != null) {
      scene.onResume();
      onSceneReady();
    }
  }

  /**
   * A subclass can override this hook; a null return makes showExitDialog fall back to a plain
   * builder.
   */
  protected AlertDialog.Builder createAlertDialogBuilder() {
    return new AlertDialog.Builder(this);
  }

  protected void showExitDialog() {
    if (exitDialog == null) {
      AlertDialog.Builder builder = createAlertDialogBuilder();
      if (builder == null) {
        builder = new AlertDialog.Builder(this);
      }

      builder.setTitle(R.string.app_name);
      builder.setMessage(R.string.babaralib_msg_exit_app);
      builder.setPositiveButton(R.string.babaralib_yes, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();

          BaseActivity.this.finish();
        }
      });
      builder.setNegativeButton(R.string.babaralib_no, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      exitDialog = builder.create();
    }

    // show is skipped while the dialog is already visible.
    if (exitDialog != null && !exitDialog.isShowing()) {
      exitDialog.show();

    }
  }

  protected void dismissExitDialog() {
    if (exitDialog != null && exitDialog.isShowing()) {
      exitDialog.dismiss();
    }
  }

  protected void showUpdateDialog() {
    // A new dialog is built on each call; Yes opens the store page through AppUtils.goToMarket.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(R.string.babaralib_update_available);
    builder.setMessage(R.string.babaralib_msg_update_available);
    builder.setPositiveButton(R.string.babaralib_yes, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        AppUtils.goToMarket(BaseActivity.this);
      }
    });
    builder.setNegativeButton(R.string.babaralib_no, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.show();
  }

  /**
   * Reacts only to ACTION_USER_PRESENT. It unregisters itself and clears the field before
   * resuming, so onPause does not try to unregister it a second time.
   */
  protected class UserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Intent.ACTION_USER_PRESENT)) {
        BaseActivity.this.unregisterReceiver(this);
        userPresentReceiver = null;

        resumeScene();
      }
    }
  }
}
