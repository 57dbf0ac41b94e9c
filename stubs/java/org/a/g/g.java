// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the sprite. Nothing is rendered.
package org.a.g;

/**
 * Sprite: its content size is its frame's size, read from the asset image through the texture
 * cache. Anchored at its centre.
 */
public class g extends f implements org.a.i.c {
	/**
	 * In this stub flip, opacity and colour are only stored, while the engine's sprite also
	 * changes how it draws.
	 */
	h frame;
	int opacity = 255;
	org.a.l.i color = new org.a.l.i(255, 255, 255);
	boolean flipX;

	g() {
		anchor.a = anchor.b_3 = 0.5f;
	}

	/** imagePath is an asset path such as "images/foo.png". */
	public g(String imagePath) {
		this();
		useFrame(k.sharedTextureCache().frame(imagePath));
	}

	public static g sprite(String imagePath) {
		return new g(imagePath);
	}

	private void useFrame(h fr) {
		frame = fr;
		size.a = fr.width;
		size.b = fr.height;
	}

	public h displayedFrame() {
		return frame;
	}

	public void setDisplayFrame(h fr) {
		useFrame(fr);
	}

	public void setFlipX(boolean on) {
		flipX = on;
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
