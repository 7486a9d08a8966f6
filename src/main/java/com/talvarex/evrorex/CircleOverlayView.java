package com.talvarex.evrorex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The community intro's overlay (community_circle_draw): ArticleOverlay's dimmed layer with the
 * circle cut around the point given; showTips draws the posting tips instead.
 */
public class CircleOverlayView extends ArticleOverlay {

    public CircleOverlayView(Context context) {
        super(context);
    }

    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenter(boolean showTips, float x, float y) {
        setCenter(showTips ? 4 : 1, x, y);
    }
}
