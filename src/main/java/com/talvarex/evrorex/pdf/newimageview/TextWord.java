/*
 * Builds a word from characters, widening its rectangle to cover each added character's box and
 * appending that character to its text in call order.
 */
package com.talvarex.evrorex.pdf.newimageview;

import android.graphics.RectF;

public class TextWord extends RectF {
	public String w;
	
	public TextWord() {
		super();
		w = new String();
	}
	
	public void Add(TextChar tc) {
		// A new word starts with an empty rectangle, and RectF.union then takes the first
		// character's box as it is instead of stretching from zero.
		super.union(tc);
		w = w.concat(new String(new char[]{tc.c}));
	}

	@Override
	public boolean contains(float x, float y) {
		return super.contains(x,y);
	}
	
	@Override
	public String toString() {
		return w+left+" "+top+" "+right+" "+bottom;
	}
}
