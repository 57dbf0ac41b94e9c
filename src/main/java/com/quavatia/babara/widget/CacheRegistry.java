/*
 * Keeps one shared map from cache name to FrameCache. Callers reach it through getInstance, and
 * purgeInstance clears every cached frame's textures before dropping the registry, so the next
 * getInstance builds an empty one.
 */
package com.quavatia.babara.widget;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/** 이름별로 FrameCache를 보관하는 싱글톤 레지스트리. */
public class CacheRegistry {

	protected static CacheRegistry	instance	= null;
	protected HashMap<String, FrameCache>	items	= null;

	protected CacheRegistry() {
		items = new HashMap<String, FrameCache>();
	}

	public static CacheRegistry getInstance() {
		if (instance == null) {
			synchronized (CacheRegistry.class) {
				if (instance == null) {
					instance = new CacheRegistry();
				}
			}
		}
		return instance;
	}

	public static void purgeInstance() {
		synchronized (CacheRegistry.class) {
			if (instance != null) {
				instance.removeAll();
				instance = null;
			}
		}
	}

	public void add(FrameCache anim) {
		if (anim != null) {
			// The key is anim.name(), so a second cache with the same name replaces the first in
			// the map without clear() being called on the first.
			items.put(anim.name(), anim);
		}
	}

	/**
	 * Unlike removeAll, this only empties the map and leaves each cache's textures in place.
	 */
	public void clearAll() {
		items.clear();
	}

	public FrameCache get(String name) {
		return items.get(name);
	}

	public void remove(String name) {
		FrameCache cache = items.remove(name);
		if (cache != null) {
			cache.clear();
		}
	}

	public void removeAll() {
		Collection<FrameCache> list = items.values();
		if (list != null) {
			Iterator<FrameCache> iter = list.iterator();
			if (iter != null) {
				while (iter.hasNext()) {
					FrameCache cache = iter.next();
					if (cache != null) {
						cache.clear();
					}
				}
			}
		}

		items.clear();
	}
}
