/*
 * Shows a borderless loading dialog with a frame animation taken from its layout's ImageView
 * background. The animation starts when the window gains focus and stops in onStop.
 */
package com.quavatia.babara.loading;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.widget.ImageView;

import com.quavatia.babara.R;

public class GooglePlusLoadingDialog extends AppCompatDialog {
    
	private AnimationDrawable loadingAnimation = null;
	
	public GooglePlusLoadingDialog(Context context) {
		super(context, R.style.Transparent);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.babaralib_google_plus_loading);
        
        ImageView loadingImage = (ImageView)findViewById(R.id.image_loading);
        loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
    }
	
	@Override
	public void onStop() {
		if (loadingAnimation != null) loadingAnimation.stop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The isRunning check keeps a focus change from restarting an animation that is already
		// playing.
		if (hasFocus && loadingAnimation != null && !loadingAnimation.isRunning()) {
			loadingAnimation.start();
		}
	}
}
