/*
 * A lazily made singleton that holds no state besides the folder constant; get only joins strings.
 */
package com.quavatia.babara.storage;

/**
 * Resolves image names (with their extension, e.g. "button_back.png") to their asset paths in the
 * image folder, the keys under which TextureCache loaded them.
 */
public class ResourceCache {

	protected static ResourceCache instance = null;
	protected final String imageFolder = "images";

	protected ResourceCache() {
	}

	public static ResourceCache getInstance() {
		if (instance == null) {
			synchronized (ResourceCache.class) {
				if (instance == null) {
					instance = new ResourceCache();
				}
			}
		}
		return instance;
	}

	public static void purgeInstance() {
		synchronized (ResourceCache.class) {
			instance = null;
		}
	}

	public String get(String name) {
		// The name is not checked against what was loaded, so an unknown name still yields a path.
		return imageFolder + "/" + name;
	}
}
