/*
 * Adds no behaviour to AppCompatCheckBox; both constructors hand straight to super, and the
 * attribute form is the one XML inflation uses.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/** Check box of the settings and filter lists. */
public class CircleCheckBox extends AppCompatCheckBox {

    public CircleCheckBox(Context context) {
        super(context);
    }

    public CircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
