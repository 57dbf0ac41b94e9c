// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the character-map label. Nothing is rendered.
package org.a.g;

/** Label drawn from a character map of equal cells: one cell per character of the string. */
public class e extends f {
	private final int itemWidth, itemHeight;
	private String string;

	/**
	 * The character map image and the start character are ignored here, whereas the engine's atlas
	 * label draws each character from the map cell found by its offset from the start character.
	 */
	public e(CharSequence text, String charMapImage, int itemWidth, int itemHeight, char startChar) {
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		string = text.toString();
		size.a = string.length() * itemWidth;
		size.b = itemHeight;
	}

	public void setString(String s) {
		string = s;
		size.a = s.length() * itemWidth;
		size.b = itemHeight;
	}
}
