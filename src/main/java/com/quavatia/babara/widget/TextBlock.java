/*
 * Builds a block of shadowed text lines as child labels. Texts are collected with addText or
 * setText, and the style setters store sizes in dip; nothing is built until init() converts them
 * to pixels, makes a shadow label and a text label for each line, sizes the node and stacks the
 * lines from the top down. An optional mark string is drawn beside the first line of each entry
 * and shifts all lines right. Setters called after init leave already built labels unchanged.
 */
package com.quavatia.babara.widget;

import java.util.ArrayList;

import org.a.l.i;

import android.content.res.Resources;

import com.quavatia.babara.util.ScreenUtils;

/**
 * label 리스트들의 컨테이너개념으로 사용.
 * 
 */
public class TextBlock extends org.a.g.f {

	/**
	 * Holds one text entry: the mark pair is set only when a mark exists, and shadowLabels and
	 * textLabels hold one label per line at matching indices.
	 */
	private class LineLabels {
		private org.a.g.d			markLabel			= null;
		private org.a.g.d			markShadowLabel		= null;
		private org.a.g.d[]		textLabels			= null;
		private org.a.g.d[]		shadowLabels		= null;
	}

	private final float							defaultLabelMarkGap	= 5.0f;
	private final float							defaultTextSize		= 15.0f;
	private final float							defaultLineGap		= 3.0f;
	private final float							defaultShadowGap	= 1.0f;
	private String								labelMark			= null;
	private float								labelMarkGap		= defaultLabelMarkGap;
	private float								textSize			= defaultTextSize;
	private float								lineGap				= defaultLineGap;
	private float								shadowGap			= defaultShadowGap;
	private int									totalLineCount		= 0;
	private ArrayList<String>					texts				= null;
	private i									textColor			= null;
	private i									shadowColor			= null;

	public TextBlock() {
		super();
	}

	/**
	 * Small screens get one dip less before conversion, e.g. the default 15 becomes 14 dip;
	 * scaledLineGap applies the same rule to lineGap.
	 */
	private float scaledTextSize() {
		if (ScreenUtils.isSmallScreen() == true) {
			return ScreenUtils.dipToPixel(textSize - 1.0f);
		} else {
			return ScreenUtils.dipToPixel(textSize);
		}
	}

	private float scaledLineGap() {
		if (ScreenUtils.isSmallScreen() == true) {
			return ScreenUtils.dipToPixel(lineGap - 1.0f);
		} else {
			return ScreenUtils.dipToPixel(lineGap);
		}
	}

	private float scaledLabelMarkGap() {
		if (hasLabelMark() == true) {
			return ScreenUtils.dipToPixel(labelMarkGap);
		} else {
			return 0.0f;
		}
	}

	private boolean hasLabelMark() {
		return (labelMark != null) && (labelMark.length() > 0);
	}

	public void addText(int resId) {
		Resources rs = org.a.g.c.sharedDirector().getActivity().getResources();
		addText(rs.getString(resId));
	}

	public void addText(String text) {
		if (null == texts) {
			texts = new ArrayList<String>();
		}
		texts.add(text);
	}

	public int getTotalLineCount() {
		return totalLineCount;
	}

	// addText로 속성 세팅이 완료된 후, 여기서 실제 텍스처 작업 수행.
	public void init() {
		if (null == texts) {
			return;
		}

		int textNum = texts.size();
		if (textNum == 0) {
			return;
		}

		// textWidth tracks the widest line, while textHeight adds every line's height plus one
		// line gap per line, including after the last line.
		float textWidth = 0.0f;
		float textHeight = 0.0f;

		// labelMarkGap, lineGap 등 모든 너비에 관련지은 값들은 스케일링 되어야 한다.
		float scaledTextSize = scaledTextSize();
		float scaledLineGap = scaledLineGap();
		boolean hasMark = hasLabelMark();
		float scaledLabelMarkGap = hasMark ? scaledLabelMarkGap() : 0.0f;

		// text or shadow color가 없을 경우 기본값 세팅.
		if (textColor == null) {
			textColor = new i(255, 255, 255);
		}
		if (shadowColor == null) {
			shadowColor = new i(0, 0, 0);
		}

		// 모든 라벨은 좌측 위를 구심점으로 한다.
		LineLabels[] labels = new LineLabels[textNum];
		for (int i = 0; i < textNum; i++) {
			labels[i] = new LineLabels();

			if (hasMark == true) {
				labels[i].markShadowLabel = org.a.g.d.makeLabel(labelMark, "DroidSans", scaledTextSize);
				labels[i].markShadowLabel.setColor(shadowColor);
				labels[i].markShadowLabel.setAnchorPoint(0, 1.0f);

				labels[i].markLabel = org.a.g.d.makeLabel(labelMark, "DroidSans", scaledTextSize);
				labels[i].markLabel.setColor(textColor);
				labels[i].markLabel.setAnchorPoint(0, 1.0f);
			}

			// 줄바꿈 문자가 텍스트 중간에 갖고 있을 경우, 각각 라벨을 생성한다.
			// 개행 문자(\n) 두개(\n\n)로 사용할 경우, 빈 문자열(empty String)이 리턴되는 점을 이용했다.
			String[] lines = texts.get(i).split("\n");
			// String.split drops trailing empty strings, so "a\n" gives one line while "a\n\nb"
			// gives three with an empty middle one; an empty text still gives one empty line.
			int linesNum = lines.length;

			labels[i].shadowLabels = new org.a.g.d[linesNum];
			labels[i].textLabels = new org.a.g.d[linesNum];

			for (int j = 0; j < linesNum; j++) {
				// 그림자 커러 라벨 생성 및 세팅.
				labels[i].shadowLabels[j] = org.a.g.d.makeLabel(lines[j], "DroidSans", scaledTextSize);
				labels[i].shadowLabels[j].setColor(shadowColor);
				labels[i].shadowLabels[j].setAnchorPoint(0, 1.0f);

				// 실제 색깔 라벨 생성 및 세팅.
				labels[i].textLabels[j] = org.a.g.d.makeLabel(lines[j], "DroidSans", scaledTextSize);
				labels[i].textLabels[j].setColor(textColor);
				labels[i].textLabels[j].setAnchorPoint(0, 1.0f);

				// Size is measured on the shadow label, which holds the same string and size as
				// its text label.
				if (labels[i].shadowLabels[j].getContentSizeRef().a > textWidth) {
					textWidth = labels[i].shadowLabels[j].getContentSizeRef().a;
				}

				textHeight += labels[i].shadowLabels[j].getContentSizeRef().b + scaledLineGap;

				totalLineCount++;
			}
		}

		float scaledShadowGap = ScreenUtils.dipToPixel(shadowGap);

		// 라벨 마크가 있을 경우, 마크 띄우고 전체 묶음 시작 x좌표 이동.
		float startWidth = 0.0f;
		if (hasMark == true) {
			// Every entry uses the same mark string and size, so the first entry's mark sets the
			// indent for all of them.
			startWidth = labels[0].markLabel.getContentSizeRef().a + scaledLabelMarkGap;
		}

		// TextBlock 크기 지정.
		super.setContentSize(textWidth + startWidth, textHeight);

		// add lines to TextBlock
		for (int i = 0; i < textNum; i++) {
			if (hasMark == true) {
				// With anchor (0, 1), textHeight is each label's top. Shadows sit scaledShadowGap
				// to the right of and below their text, and each mark lines up with its entry's
				// first line because textHeight has not yet been lowered for that entry.
				labels[i].markShadowLabel.setPosition(scaledShadowGap, textHeight - scaledShadowGap);
				labels[i].markLabel.setPosition(0, textHeight);

				super.addChild(labels[i].markShadowLabel);
				super.addChild(labels[i].markLabel);
			}

			// E.g. two one-line entries whose getContentSizeRef().b is 20, with a 3 px gap, give
			// textHeight 46: the first top is at 46, the second at 23, and 3 px stay empty at the
			// bottom.
			int linesNum = labels[i].shadowLabels.length;
			for (int j = 0; j < linesNum; j++) {
				labels[i].shadowLabels[j].setPosition(startWidth + scaledShadowGap, textHeight - scaledShadowGap);
				labels[i].textLabels[j].setPosition(startWidth, textHeight);

				super.addChild(labels[i].shadowLabels[j]);
				super.addChild(labels[i].textLabels[j]);

				// 다음 줄 위치로 이동.
				textHeight -= labels[i].shadowLabels[j].getContentSizeRef().b + scaledLineGap;
			}
		}
	}

	public void setLabelMark(String labelMark) {
		this.labelMark = labelMark;
	}

	/** label과 labelMark간 여백지정. dip 단위. */
	public void setLabelMarkGap(float gap) {
		this.labelMarkGap = gap;
	}

	/** label 라인 간 여백지정. dip 단위. */
	public void setLineGap(float gap) {
		this.lineGap = gap;
	}

	public void setShadowColor(int r, int g, int b) {
		shadowColor = new i(r, g, b);
	}

	public void setShadowGap(float gap) {
		this.shadowGap = gap;
	}

	public void setText(int resId) {
		Resources rs = org.a.g.c.sharedDirector().getActivity().getResources();
		setText(rs.getStringArray(resId));
	}

	/**
	 * A null or empty array leaves the current list unchanged; otherwise it replaces any texts
	 * added earlier.
	 */
	public void setText(String[] text) {
		if (null == text) {
			return;
		}

		if (text.length > 0) {
			texts = new ArrayList<String>(text.length);
			for (String cur : text) {
				texts.add(cur);
			}
		}
	}

	public void setTextColor(int r, int g, int b) {
		textColor = new i(r, g, b);
	}

	public void setTextColor(i color) {
		this.textColor = color;
	}

	public void setTextShadowColor(i color) {
		this.shadowColor = color;
	}

	public void setTextSize(float size) {
		this.textSize = size;
	}
}
