// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the texture cache. Nothing is rendered.
package org.a.g;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Texture cache keyed by asset path. An image is known by its size: read from the asset PNG's
 * header on first use, or taken from a bitmap the app hands in under that path.
 */
public class k {
	private static k instance;

	/**
	 * In this stub only image sizes are kept, taken from the asset's header or an added bitmap,
	 * while the engine's cache makes textures from them.
	 */
	private final HashMap<String, h> frames = new HashMap<String, h>();

	public static synchronized k sharedTextureCache() {
		if (instance == null)
			instance = new k();
		return instance;
	}

	static synchronized void purge() {
		instance = null;
	}

	/** Registers a loaded (for example pre-scaled) image under key; sprites made from key take its size. */
	public synchronized void addImage(Bitmap image, String key) {
		frames.put(key, new h(key, image.getWidth(), image.getHeight()));
	}

	public synchronized void removeTexture(String imagePath) {
		frames.remove(imagePath);
	}

	synchronized h frame(String path) {
		h fr = frames.get(path);
		if (fr == null) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try {
				InputStream in = c.sharedDirector().getActivity().getAssets().open(path);
				try {
					BitmapFactory.decodeStream(in, null, o);
				} finally {
					in.close();
				}
			} catch (IOException ex) {
				throw new RuntimeException("Cannot load image " + path, ex);
			}
			fr = new h(path, o.outWidth, o.outHeight);
			frames.put(path, fr);
		}
		return fr;
	}
}
