/*
 * Abstract application base whose onCreate records the subclass's debug flag, turns off Firebase
 * crash collection in debug builds, sets a.a to 2 or 0 depending on that flag, and passes the
 * basis density, basis screen length and orientation to ScreenUtils.
 */
package com.quavatia.babara;

import android.app.Application;

import com.quavatia.babara.util.ScreenUtils;
import com.google.firebase.crash.FirebaseCrash;

import org.a.b.a;

public abstract class BaseApplication extends Application {

  /**
   * Static so any code can read it without the Application instance; it stays false until onCreate
   * has run.
   */
  public static boolean debugBuild = false;

  @Override
  public void onCreate() {
    super.onCreate();
    debugBuild = isDebugBuild();
    if (debugBuild) {
      a.a = 2;
      FirebaseCrash.setCrashCollectionEnabled(false);
    } else {
      a.a = 0;
    }
    ScreenUtils.setBasisDisplay(getBasisScreenDensity(), getBasisScreenLength());
    ScreenUtils.load(getApplicationContext(), isLandscape());
  }

  public abstract boolean isDebugBuild();

  public abstract float getBasisScreenDensity();

  public abstract float getBasisScreenLength();

  public abstract boolean isLandscape();

  public abstract String getImageFolderName();

  public abstract String[] getScalingExcludeImages();

  @Override
  public void onTerminate() {
    super.onTerminate();
  }
}
