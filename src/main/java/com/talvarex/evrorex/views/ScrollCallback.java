/*
 * Compares each new vertical scroll position with the previous one; a larger value calls
 * onScrollDown, a smaller one onScrollUp, and a purely horizontal change calls neither.
 */
package com.talvarex.evrorex.views;

import androidx.core.widget.NestedScrollView;

/** Tells the scroll direction of a NestedScrollView. */
public abstract class ScrollCallback implements NestedScrollView.OnScrollChangeListener {

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY > oldScrollY) {
            onScrollDown();
        } else if (scrollY < oldScrollY) {
            onScrollUp();
        }
    }

    public abstract void onScrollUp();

    public abstract void onScrollDown();
}
