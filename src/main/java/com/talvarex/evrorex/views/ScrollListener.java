package com.talvarex.evrorex.views;

/** Told of the scroll changes of an ObservableScrollView. */
public interface ScrollListener {
    void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
}
