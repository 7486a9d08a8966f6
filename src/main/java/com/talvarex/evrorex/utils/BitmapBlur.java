/*
 * Returns a blurred copy at half the input's width and height, e.g. 800x600 becomes 400x300, using
 * RenderScript's blur intrinsic. The input bitmap is only read. The blur runs on allocations made
 * from the scaled copy, whose pixels are then overwritten with the result, and all RenderScript
 * objects are destroyed before returning.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public abstract class BitmapBlur
{
	public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius){

		Bitmap outputBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2, false);

		final RenderScript renderScript = RenderScript.create(context);

		Allocation tmpIn = Allocation.createFromBitmap(renderScript, outputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());

		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
		theIntrinsic.setRadius(radius);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);
		tmpOut.copyTo(outputBitmap);

		tmpIn.destroy();
		tmpOut.destroy();
		theIntrinsic.destroy();
		renderScript.destroy();

		return outputBitmap;

	}
}
