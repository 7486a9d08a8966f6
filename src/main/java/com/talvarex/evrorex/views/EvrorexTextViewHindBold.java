/*
 * Sets the typeface after super in both constructors, so it replaces any face from XML attributes;
 * each new view loads the font from assets, which throws if the file is missing.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** TextView drawn in Hind Bold (Hind-Bold.ttf from the assets). */
public class EvrorexTextViewHindBold extends AppCompatTextView {

    public EvrorexTextViewHindBold(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Bold.ttf"));
    }

    public EvrorexTextViewHindBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Bold.ttf"));
    }
}
