/*
 * Pairs a bitmap with a display rotation, deriving its on-screen size and drawing matrix; odd
 * multiples of 90 degrees swap width and height, and a null bitmap gives zero size.
 */
package com.talvarex.evrorex.clipping;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap together with the rotation, in degrees, at which it is displayed.
 */
class RotatedBitmap {
	private Bitmap bitmap;
	private int rotation;

	public RotatedBitmap(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		// Java's remainder keeps the sign: 450 becomes 90, while -90 stays -90 and still counts as
		// sideways.
		this.rotation = rotation % 360;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getDisplayHeight() {
		if (bitmap == null) {
			return 0;
		}
		else {
			return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
		}
	}

	public Matrix createTransformMatrix() {
		Matrix m = new Matrix();
		if (bitmap != null && rotation != 0) {
			// Centre the bitmap on the origin, rotate, then shift to the centre of the display
			// box; a 400x200 bitmap at 90 degrees ends with a shift of (100, 200).
			m.preTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
			m.postRotate(rotation);
			m.postTranslate(getDisplayWidth() / 2,
					getDisplayHeight() / 2);
		}
		return m;
	}

	public int getRotation() {
		return rotation;
	}

	public int getDisplayWidth() {
		if (bitmap == null) {
			return 0;
		} else {
			return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
		}
	}

	// True for odd multiples of 90 degrees, where width and height swap.
	public boolean isSideways() {
		return (rotation / 90) % 2 != 0;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
