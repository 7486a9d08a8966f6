/*
 * Applies the typeface from IconFontLoader in both constructors, so the view shows icon glyphs
 * whether it is built in code or inflated from XML; the loaded typeface is kept in a final field.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talvarex.evrorex.views.fonts.IconFontLoader;

/**
 * TextView drawn with the icon typeface.
 */
public class EvrorexIcons extends AppCompatTextView {

    private final Typeface typeface;

    public EvrorexIcons(Context context) {
        super(context);
        typeface = IconFontLoader.getTypeface(context);
        setTypeface(typeface);
    }

    public EvrorexIcons(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeface = IconFontLoader.getTypeface(context);
        setTypeface(typeface);
    }


}
