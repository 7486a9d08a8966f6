/*
 * SurfaceView subclass with only the two standard constructors, for code and XML inflation.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ResizeSurfaceView extends SurfaceView {

	public ResizeSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeSurfaceView(Context context) {
		super(context);
	}
}
