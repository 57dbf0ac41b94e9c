// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the image menu item. Nothing is rendered.
package org.a.f;

/**
 * Menu item showing one of its images (children at its origin): the normal one, the selected one
 * while pressed, the disabled one (if any) while disabled. Its size is the normal image's.
 */
public class b extends a implements org.a.i.c {
	private final org.a.g.f normalImage, selectedImage, disabledImage;
	private int opacity = 255;

	protected b(org.a.g.f normal, org.a.g.f selected, org.a.g.f disabled, Object target, String selector) {
		super(target, selector);
		normalImage = normal;
		selectedImage = selected;
		disabledImage = disabled;
		for (org.a.g.f image : images())
			if (image != null) {
				image.setAnchorPoint(0, 0);
				image.setPosition(0, 0);
				addChild(image);
			}
		org.a.l.e s = normal.getContentSizeRef();
		setContentSize(s.a, s.b);
		refreshImages();
	}

	public static b item(String normalImage, String selectedImage, String disabledImage, Object target,
			String selector) {
		return new b(org.a.g.g.sprite(normalImage), org.a.g.g.sprite(selectedImage),
				disabledImage == null ? null : org.a.g.g.sprite(disabledImage), target, selector);
	}

	private org.a.g.f[] images() {
		return new org.a.g.f[] { normalImage, selectedImage, disabledImage };
	}

	private void refreshImages() {
		boolean off = !enabled && disabledImage != null;
		normalImage.setVisible(!off && !(enabled && isSelected && selectedImage != null));
		if (selectedImage != null)
			selectedImage.setVisible(enabled && isSelected);
		if (disabledImage != null)
			disabledImage.setVisible(off);
	}

	@Override
	public void selected() {
		super.selected();
		refreshImages();
	}

	@Override
	public void unselected() {
		super.unselected();
		refreshImages();
	}

	@Override
	public void setIsEnabled(boolean on) {
		super.setIsEnabled(on);
		refreshImages();
	}

	public void setOpacity(int o) {
		opacity = o;
		for (org.a.g.f image : images())
			if (image instanceof org.a.i.c)
				((org.a.i.c) image).setOpacity(o);
	}

	public int getOpacity() {
		return opacity;
	}

	public void setColor(org.a.l.i color) {
		for (org.a.g.f image : images())
			if (image instanceof org.a.i.c)
				((org.a.i.c) image).setColor(color);
	}
}
