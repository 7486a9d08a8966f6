/*
 * ViewPager whose touch handling is switched by one flag. Both touch hooks short-circuit on it, so
 * while it is set the pager neither pages by drag nor intercepts its children's touches.
 * setCurrentItem still changes pages.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeControlledViewPager extends ViewPager {

    /**
     * Starts false, so dragging works until setSwipeEnabled(true) is called.
     */
    private boolean swipeEnabled = false;

    public SwipeControlledViewPager(Context context) {
        super(context);
    }

    // While the flag is true, touch events are not handled, so paging by swipe is blocked.
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeEnabled && super.onTouchEvent(event);
    }

    public SwipeControlledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
