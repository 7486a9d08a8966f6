/*
 * Adds no behaviour to AppCompatTextView; both constructors pass straight to super, with the
 * attribute form used by XML inflation.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** TextView of the gold membership label. */
public class EvrorexGoldTextView extends AppCompatTextView {

    public EvrorexGoldTextView(Context context) {
        super(context);
    }

    public EvrorexGoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
