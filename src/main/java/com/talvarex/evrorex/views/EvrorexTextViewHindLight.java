/*
 * Both constructors apply the typeface after super, overriding any XML typeface; every instance
 * loads the font file from assets again, and createFromAsset throws when that file is absent.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** TextView drawn in Hind Light (Hind-Light.ttf from the assets). */
public class EvrorexTextViewHindLight extends AppCompatTextView {

    public EvrorexTextViewHindLight(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Light.ttf"));
    }

    public EvrorexTextViewHindLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Light.ttf"));
    }
}
