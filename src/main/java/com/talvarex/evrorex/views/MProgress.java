package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ProgressBar;

/** The app's loading wheel. */
public class MProgress extends ProgressBar {

    public MProgress(Context context) {
        super(context);
    }

    public MProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
