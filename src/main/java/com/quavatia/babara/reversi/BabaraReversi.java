/*
 * Supplies this app's fixed settings to BaseApplication: a non-debug, non-landscape build laid out
 * against a 1280 basis screen length at density 2.0, with "images" as the image folder name.
 * onCreate and onTerminate only defer to the base.
 */
package com.quavatia.babara.reversi;

import com.quavatia.babara.BaseApplication;

public class BabaraReversi extends BaseApplication {

    ///////////////////////////////////////////////////////////////////////////
    // BaseApplication methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public boolean isDebugBuild() {
        return false;
    }

    @Override
    public boolean isLandscape() {
        return false;
    }

    @Override
    public float getBasisScreenLength() {
        return 1280.0F;
    }

    @Override
    public float getBasisScreenDensity() {
        return 2.0F;
    }

    @Override
    public String getImageFolderName() {
        return "images";
    }

    @Override
    public String[] getScalingExcludeImages() {
        // The listed background, title and number images are excluded from scaling.
        return new String[] { "bg.png", "main_title.png", "bg_earth.png", "bg_moon.png",
                "number_64x64.png", "number_64x64_blue.png", };
    }
}
