// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the text label. Nothing is rendered.
package org.a.g;

import android.graphics.Paint;
import android.graphics.Typeface;

/** Text label sized by measuring its text with Paint at the font size. */
public class d extends g {
	private d() {
	}

	public static d makeLabel(String text, String fontName, float fontSize) {
		Paint paint = new Paint();
		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		paint.setTextSize(fontSize);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		d label = new d();
		label.size.a = (float) Math.ceil(paint.measureText(text));
		label.size.b = fm.descent - fm.ascent;
		return label;
	}

	public org.a.l.i getColor() {
		return color;
	}
}
