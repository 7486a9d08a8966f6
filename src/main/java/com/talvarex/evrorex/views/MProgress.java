package com.talvarex.evrorex.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The app's loading wheel: a spinning ProgressBar whose colour and size can be set. */
public class MProgress extends ProgressBar {

    public MProgress(Context context) {
        super(context);
    }

    public MProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void spin() {
        setIndeterminate(true);
    }

    /** The wheel is drawn radius pixels from its centre. */
    public void setCircleRadius(int radius) {
        setMinWidth(2 * radius);
        setMaxWidth(2 * radius);
        setMinHeight(2 * radius);
        setMaxHeight(2 * radius);
        requestLayout();
    }
}
