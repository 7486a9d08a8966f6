/*
 * FrameLayout whose onInterceptTouchEvent returns true for every event, including the first down.
 * No child ever receives a touch, and each gesture is offered to this container's own onTouchEvent
 * instead.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchImageViewContainer extends FrameLayout {

    public TouchImageViewContainer(Context context) {
        super(context);
    }

    public TouchImageViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }


}
