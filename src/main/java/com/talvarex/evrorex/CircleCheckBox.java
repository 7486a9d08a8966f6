package com.talvarex.evrorex;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The check box with a label that the zone filter lists (languages, categories) show in each row.
 */
public class CircleCheckBox extends AppCompatCheckBox {

    public CircleCheckBox(Context context) {
        super(context);
    }

    public CircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
