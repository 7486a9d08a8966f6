/*
 * Both constructors set the typeface after super, replacing any face given in XML; each new view
 * reads the font file from assets, and createFromAsset throws if it is absent.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** TextView drawn in Hind Regular (Hind-Regular.ttf from the assets). */
public class EvrorexTextViewHindRegular extends AppCompatTextView {

    public EvrorexTextViewHindRegular(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Regular.ttf"));
    }

    public EvrorexTextViewHindRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Regular.ttf"));
    }
}
