/*
 * The typeface is set after super in both constructors, so it wins over XML attributes; each view
 * loads the font from assets anew, and a missing file makes createFromAsset throw.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** TextView drawn in Hind Medium (Hind-Medium.ttf from the assets). */
public class EvrorexTextViewHindMedium extends AppCompatTextView {

    public EvrorexTextViewHindMedium(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Medium.ttf"));
    }

    public EvrorexTextViewHindMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Medium.ttf"));
    }
}
