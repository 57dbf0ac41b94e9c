/*
 * Shows a full-screen splash layout. 1600 ms after the window first gains focus, it starts the
 * subclass's next activity with a fade and closes itself. A single Handler, created on first
 * focus, carries the delayed run; onPause removes it and onResume posts it again, so the hand-over
 * happens only while the splash is in the foreground.
 */
package com.quavatia.babara.multiplayer;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.quavatia.babara.R;

public abstract class BaseSplashActivity extends AppCompatActivity implements Runnable {
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(getLayoutResId());
		// Volume keys then adjust media volume while the splash shows.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	protected abstract Class<?> getNextActivityClass();

	protected int getLayoutResId() {
		return R.layout.babaralib_splash;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The null check ensures the delay is posted only once, even if focus is lost and
		// regained.
		if (hasFocus && handler == null) {
			handler = new Handler();
			// The next activity starts 1600 ms after the window first gains focus.
			handler.postDelayed(this, 1600);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A splash left before its delay hands over nothing; the delay starts again on return.
		if (handler != null) {
			handler.removeCallbacks(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// handler is still null on the first resume, because focus comes after it, so the first
		// post is left to onWindowFocusChanged.
		if (handler != null) {
			handler.postDelayed(this, 1600);
		}
	}

	@Override
	public void run() {
		startActivity(new Intent(this, getNextActivityClass()));
		overridePendingTransition(R.anim.babaralib_fade, R.anim.babaralib_hold);
		// finish removes the splash from the back stack, so Back does not return to it.
		finish();
	}
}
