package com.talvarex.evrorex.views;

/** An activity with a header that its lists hide while scrolling down and show again. */
public interface HeaderScrollListener {
    void hideHeader();

    void showHeader();

    void onContentScrollUp();

    void onContentScrollDown();
}
