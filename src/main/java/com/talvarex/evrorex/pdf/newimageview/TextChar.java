/*
 * Holds one character together with its bounding rectangle, the unit a TextWord grows from.
 */
package com.talvarex.evrorex.pdf.newimageview;

import android.graphics.RectF;

public class TextChar extends RectF {
	public char c;
	
	public TextChar(float l, float t, float r, float b, char _c) {
		super(l, t, r, b);
		c = _c;
	}
}
