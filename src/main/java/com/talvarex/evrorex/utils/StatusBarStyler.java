package com.talvarex.evrorex.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

/**
 * Colours an activity's status bar: create() a styler, give it a colour and an alpha (0 to 255),
 * and apply it to the activity's window.
 */
public class StatusBarStyler {

    private int alpha = 255;
    private int color = Color.BLACK;

    public static StatusBarStyler create() {
        return new StatusBarStyler();
    }

    public StatusBarStyler setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public StatusBarStyler setColor(int color) {
        this.color = color;
        return this;
    }

    public void apply(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ColorUtils.setAlphaComponent(color, alpha));
    }
}
