/*
 * Adds no behaviour to ShapeableImageView; both constructors pass straight to super, and the
 * attribute form is what XML inflation calls.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.imageview.ShapeableImageView;

/** ShapeableImageView of news images. */
public class MShapableImageView extends ShapeableImageView {

    public MShapableImageView(Context context) {
        super(context);
    }

    public MShapableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
