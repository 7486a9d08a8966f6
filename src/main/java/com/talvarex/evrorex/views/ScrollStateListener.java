package com.talvarex.evrorex.views;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list's scroll: onHide/onShow after a steady scroll down/up (as HideOnScrollListener), and
 * onScrollDown/onScrollUp on every scroll step. Callers override the ones they need.
 */
public abstract class ScrollStateListener extends HideOnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            onScrollDown();
        } else if (dy < 0) {
            onScrollUp();
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    public void onScrollUp() {
    }

    public void onScrollDown() {
    }
}
