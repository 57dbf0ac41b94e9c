/*
 * A lazily made singleton. load decodes an asset, scales it, registers it with the engine under
 * its path and records the path. purgeInstance walks those paths to remove each texture, then
 * drops the instance. Both methods touch the list and the engine under the TextureCache class
 * lock.
 */
package com.quavatia.babara.storage;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Puts asset images, scaled, into the engine's texture cache under their asset paths, so sprites
 * made from those paths take the scaled size. Remembers the paths so purgeInstance can remove them.
 */
public class TextureCache {

	protected static TextureCache instance = null;
	protected ArrayList<String> paths = null;

	protected TextureCache() {
		paths = new ArrayList<String>();
	}

	public static TextureCache getInstance() {
		if (instance == null) {
			synchronized (TextureCache.class) {
				if (instance == null) {
					instance = new TextureCache();
				}
			}
		}
		return instance;
	}

	/**
	 * Removes every texture loaded through this cache before dropping the instance.
	 */
	public static void purgeInstance() {
		synchronized (TextureCache.class) {
			if (instance != null) {
				org.a.g.k textureCache = org.a.g.k.sharedTextureCache();
				for (String path : instance.paths) {
					textureCache.removeTexture(path);
				}
				instance = null;
			}
		}
	}

	/**
	 * A scale of 1 keeps the image's own size. An image that cannot be read is skipped. The hand-over
	 * to the engine holds purgeInstance's lock, since loading runs on the loader's thread.
	 */
	public void load(AssetManager assets, String path, float scale) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = assets.open(path);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap == null) {
			return;
		}

		if (scale != 1.0f) {
			// Each side is rounded and kept at least 1: a 200x100 image at scale 1.5 becomes
			// 300x150, and at scale 0.004 becomes 1x1.
			int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
			// The last argument turns on filtering while scaling.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		synchronized (TextureCache.class) {
			org.a.g.k.sharedTextureCache().addImage(bitmap, path);
			// A path loaded twice is recorded twice, and purgeInstance removes it once for each
			// entry.
			paths.add(path);
		}
	}
}
