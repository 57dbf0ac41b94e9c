/*
 * Reads the folder name and the excluded names from BaseApplication on the UI thread. A new thread
 * then lists the folder and hands each image to TextureCache.load with its scale. When the loop
 * ends, whether it finished or the listing failed, a main-looper Handler calls
 * onLayerLoadingCompleted. The activity must implement LayerLoadingListener, or the constructor's
 * cast throws ClassCastException.
 */
package com.quavatia.babara.scene.loader;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.quavatia.babara.BaseApplication;
import com.quavatia.babara.scene.loader.listener.LayerLoadingListener;
import com.quavatia.babara.storage.TextureCache;
import com.quavatia.babara.util.ScreenUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Loads every image of the application's image folder into the texture cache on a background
 * thread, scaled by the screen's scale ratio except the application's excluded names, then tells
 * the activity on the UI thread.
 */
public class LayerLoader {

	private final Activity activity;
	private final LayerLoadingListener listener;

	/**
	 * The activity is also the listener.
	 */
	public LayerLoader(Activity activity) {
		this.activity = activity;
		this.listener = (LayerLoadingListener) activity;
	}

	public void run() {
		final BaseApplication app = (BaseApplication) activity.getApplicationContext();
		final String folder = app.getImageFolderName();
		final List<String> excluded = Arrays.asList(app.getScalingExcludeImages());
		final AssetManager assets = activity.getAssets();
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			@Override
			public void run() {
				TextureCache cache = TextureCache.getInstance();
				try {
					for (String name : assets.list(folder)) {
						// Example: a name on the exclude list loads at its own size with scale
						// 1.0, and every other name gets the screen's scale ratio.
						float scale = excluded.contains(name) ? 1.0f : ScreenUtils.getScaleRatio();
						// The key is folder/name, which ResourceCache.get matches only when the
						// folder is "images".
						cache.load(assets, folder + "/" + name, scale);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onLayerLoadingCompleted();
					}
				});
			}
		}).start();
	}
}
