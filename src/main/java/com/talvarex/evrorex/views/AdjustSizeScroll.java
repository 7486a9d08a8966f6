/*
 * A ScrollView that can cap its own height at maxHeight while still wrapping its content.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.talvarex.evrorex.utils.ErrorReporter;

public class AdjustSizeScroll extends ScrollView {
    public static int NO_MAX_HEIGHT = -1;
    private int maxHeight = NO_MAX_HEIGHT;

    public AdjustSizeScroll(Context context) {
        super(context);
    }

    public AdjustSizeScroll(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AdjustSizeScroll(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Example with maxHeight 500: an exact 800 spec becomes at most 500, an unspecified
            // spec also becomes at most 500, and an at-most 300 spec stays at most 300.
            if (maxHeight != NO_MAX_HEIGHT && (mode == MeasureSpec.UNSPECIFIED || height > maxHeight)) {
                height = maxHeight;
            }
            // Exact specs become AT_MOST as well, so the view can end up shorter than its parent
            // offers; an unspecified spec with no cap is passed on unchanged.
            if (mode != MeasureSpec.UNSPECIFIED || maxHeight != NO_MAX_HEIGHT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                        MeasureSpec.AT_MOST);
            }

            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } catch (Exception e) {
            ErrorReporter.logException(e);
        } finally {
            // Placed in finally so measurement still happens when the block above throws, for
            // example when no layout params are set.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect at the next measure pass; NO_MAX_HEIGHT removes the cap.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;

    }
}
