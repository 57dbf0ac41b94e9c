// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the menu item. Nothing is rendered.
package org.a.f;

/** Menu item: activate() calls target.selector(Object sender) with this item as sender, if enabled. */
public class a extends org.a.g.f {
	private static final Class<?>[] OBJECT = { Object.class };

	private final Object callee;
	private final String selector;
	boolean enabled = true, isSelected;

	protected a(Object target, String selector) {
		callee = target;
		this.selector = selector;
		setAnchorPoint(0.5f, 0.5f);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setIsEnabled(boolean on) {
		enabled = on;
	}

	public void selected() {
		isSelected = true;
	}

	public void unselected() {
		isSelected = false;
	}

	public void activate() {
		if (enabled)
			org.a.a.c.a.invoke(callee, selector, OBJECT, this);
	}

	/** Writes the item's rectangle in its parent's coordinates (unscaled content size) into out. */
	public void rect(org.a.l.d out) {
		org.a.l.c p = getPositionRef(), an = getAnchorPointRef();
		org.a.l.e s = getContentSizeRef();
		out.a_4.a = p.a - s.a * an.a;
		out.a_4.b_3 = p.b_3 - s.b * an.b_3;
		out.b.a = s.a;
		out.b.b = s.b;
	}
}
