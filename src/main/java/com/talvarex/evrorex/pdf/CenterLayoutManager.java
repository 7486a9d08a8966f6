/*
 * Overrides only smooth scrolling; jumps through scrollToPosition, and all measuring and layout,
 * stay LinearLayoutManager's.
 */
package com.talvarex.evrorex.pdf;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/** The thumbnail strip's layout manager: a smooth scroll brings the target item to the centre. */
public class CenterLayoutManager extends LinearLayoutManager {

    /**
     * RecyclerView calls this four-argument constructor when the manager is named in a layout XML
     * attribute.
     */
    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns the box centre minus the view centre and ignores snapPreference. For
                // example, a box of 0..1000 and a view at 300..500 give 500 - 400 = 100, moving
                // the view 100 pixels toward the end so that it is centred.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
