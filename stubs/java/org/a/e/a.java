// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the colour layer. Nothing is rendered.
package org.a.e;

/** Layer filled with one colour; its opacity is what fade actions change. */
public class a extends b implements org.a.i.c {
	private org.a.l.i color;
	private int opacity;

	public a(org.a.l.j color) {
		this.color = new org.a.l.i(color.r, color.g, color.b);
		opacity = color.a;
	}

	public void setOpacity(int o) {
		opacity = o;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setColor(org.a.l.i c) {
		color = c;
	}
}
