// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): call a method by name with sender and data.
package org.a.a.c;

/** Instant action calling target.selector(Object sender, Object data); the sender is the node running it. */
public class c extends a {
	private static final Class<?>[] SENDER_DATA = { Object.class, Object.class };

	private final Object data;

	protected c(Object target, String selector, Object data) {
		super(target, selector);
		this.data = data;
	}

	public static c action(Object target, String selector, Object data) {
		return new c(target, selector, data);
	}

	@Override
	protected void execute() {
		invoke(callee, selector, SENDER_DATA, target, data);
	}
}
