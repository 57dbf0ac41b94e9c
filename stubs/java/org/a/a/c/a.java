// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): call a method by name.
package org.a.a.c;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Instant action calling target.selector() (a no-argument method found by name). */
public class a extends org.a.a.a.b {
	private static final Class<?>[] NONE = {};

	protected final Object callee;
	protected final String selector;
	private boolean done;

	protected a(Object target, String selector) {
		callee = target;
		this.selector = selector;
	}

	public static a action(Object target, String selector) {
		return new a(target, selector);
	}

	@Override
	public void start(org.a.g.f node) {
		super.start(node);
		done = false;
	}

	@Override
	public void step(float dt) {
		done = true;
		update(1);
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public void update(float t) {
		execute();
	}

	protected void execute() {
		invoke(callee, selector, NONE);
	}

	/**
	 * Calls target's method of that name and parameter types, declared in its class or a
	 * superclass, whatever its access. Failures are rethrown unchecked.
	 */
	public static void invoke(Object target, String name, Class<?>[] types, Object... args) {
		for (Class<?> k = target.getClass(); k != null; k = k.getSuperclass()) {
			Method m;
			try {
				m = k.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException ex) {
				continue;
			}
			m.setAccessible(true);
			try {
				m.invoke(target, args);
			} catch (InvocationTargetException ex) {
				Throwable cause = ex.getCause();
				if (cause instanceof RuntimeException)
					throw (RuntimeException) cause;
				if (cause instanceof Error)
					throw (Error) cause;
				throw new RuntimeException(cause);
			} catch (IllegalAccessException ex) {
				throw new RuntimeException(ex);
			}
			return;
		}
		throw new IllegalArgumentException("No method " + name + " on " + target.getClass().getName());
	}
}
