/*
 * One callback, posted by LayerLoader after its loading thread ends.
 */
package com.quavatia.babara.scene.loader.listener;

public interface LayerLoadingListener {

	/**
	 * Called on the UI thread once the images are loaded.
	 */
	void onLayerLoadingCompleted();
}
