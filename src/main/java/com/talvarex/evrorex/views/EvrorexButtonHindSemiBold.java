/*
 * Both constructors set the typeface after super, so it overrides whatever XML gave; every
 * instance loads the font file from assets again, and createFromAsset throws when that file is
 * absent.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** Button drawn in Hind SemiBold (Hind-Semibold.ttf from the assets). */
public class EvrorexButtonHindSemiBold extends AppCompatButton {

    public EvrorexButtonHindSemiBold(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Semibold.ttf"));
    }

    public EvrorexButtonHindSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Semibold.ttf"));
    }
}
