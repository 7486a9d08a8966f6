/*
 * Sets the typeface after super in both constructors, so it replaces any face from XML attributes;
 * each new button loads the font from assets, which throws if the file is missing.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** Button drawn in Hind Medium (Hind-Medium.ttf from the assets). */
public class EvrorexButtonHindMedium extends AppCompatButton {

    public EvrorexButtonHindMedium(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Medium.ttf"));
    }

    public EvrorexButtonHindMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Medium.ttf"));
    }
}
