/*
 * Holds a piece of text and its bounding rectangle; both stay null until set.
 */
package com.talvarex.evrorex.pdf;

import android.graphics.RectF;

public class TextSelection {
	private String text;

	private RectF bounds;

	public String getText() {
		return text;
	}

	public RectF getBounds() {
		return bounds;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}
}
