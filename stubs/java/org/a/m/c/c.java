// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): object pool.
package org.a.m.c;

import java.util.ArrayList;

/** Pool of one class's objects: get() hands out a freed one (values as left) or a new one. */
public abstract class c<T> {
	private final ArrayList<T> free = new ArrayList<T>();

	protected abstract T allocate();

	public T get() {
		return free.isEmpty() ? allocate() : free.remove(free.size() - 1);
	}

	public void free(T obj) {
		free.add(obj);
	}
}
