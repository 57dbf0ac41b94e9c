/*
 * Records each image path added as a frame, so that clear() can later remove all of those images
 * from the shared texture cache in one call.
 */
package com.quavatia.babara.widget;

import java.util.ArrayList;
import java.util.Iterator;

import org.a.g.k;

public class FrameCache extends org.a.g.a {
	ArrayList<String> frames = null;

	protected FrameCache(String cachedName) {
		super(cachedName);

		frames = new ArrayList<String>();
	}

	public static FrameCache createInstance(String cacheName) {
		return new FrameCache(cacheName);
	}

	@Override
	public void addFrame(String filePath) {
		super.addFrame(filePath);

		frames.add(filePath);
	}

	/**
	 * An empty list does nothing, and the recorded paths are kept, so hasFrames still returns true
	 * after clearing.
	 */
	public void clear() {
		if (frames.size() > 0) {
			k textureCache = k.sharedTextureCache();
			Iterator<String> iter = frames.iterator();
			while (iter.hasNext()) {
				String filePath = iter.next();
				if (filePath != null) {
					// 텍스처 캐시에서 해당 이미지를 제거한다.
					textureCache.removeTexture(filePath);
				}
			}
		}
	}

	public boolean hasFrames() {
		return (frames.size() > 0);
	}
}
