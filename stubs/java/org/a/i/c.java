// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the colour/opacity protocol.
package org.a.i;

/** Nodes with a colour and an opacity (0..255). */
public interface c {
	void setColor(org.a.l.i color);

	void setOpacity(int opacity);

	int getOpacity();
}
