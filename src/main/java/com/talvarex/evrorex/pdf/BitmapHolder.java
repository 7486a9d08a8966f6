/*
 * Keeps one Bitmap reference, null at first, which is read and replaced under the holder's own
 * lock.
 */
package com.talvarex.evrorex.pdf;

import android.graphics.Bitmap;

public class BitmapHolder {
	private Bitmap bitmap;
	public BitmapHolder() {
		bitmap = null;
	}
	
	public synchronized Bitmap getBitmap() {
		return bitmap;
	}
	public synchronized void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
}
