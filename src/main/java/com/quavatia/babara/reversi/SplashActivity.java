/*
 * Splash screen that hands off to MainActivity as its next activity; back presses do nothing, and
 * creation only defers to the base.
 */
package com.quavatia.babara.reversi;

import android.os.Bundle;

import com.quavatia.babara.multiplayer.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {

    @Override
    protected Class<?> getNextActivityClass() {
        return MainActivity.class;
    }

    @Override
    public void onBackPressed() {
        // NoOp.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
