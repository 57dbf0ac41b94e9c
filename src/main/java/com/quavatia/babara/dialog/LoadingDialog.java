/*
 * A translucent spinner dialog. onCreate sets the layout and keeps the AnimationDrawable from the
 * image background, the animation starts when the window gains focus, and onStop halts it. The
 * isRunning check keeps a later focus regain from restarting an animation that is already playing.
 */
package com.quavatia.babara.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.widget.ImageView;

import com.quavatia.babara.R;

public class LoadingDialog extends AppCompatDialog {
	
	private AnimationDrawable animation = null;
	
	public LoadingDialog(Context context) {
		super(context, R.style.Transparent);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.babaralib_loading);
		
		ImageView image = (ImageView)findViewById(R.id.image_loading);
		image.setBackgroundResource(R.drawable.babaralib_anim_loading);
		animation 		= (AnimationDrawable)image.getBackground();
	}

	@Override
	public void onStop() {
		if (animation != null) {
			animation.stop();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && animation != null && !animation.isRunning()) {
			animation.start();
		}
	}
}
