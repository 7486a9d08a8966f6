package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** Button of the features included in a plan. */
public class IncludedButton extends AppCompatButton {

    public IncludedButton(Context context) {
        super(context);
    }

    public IncludedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
