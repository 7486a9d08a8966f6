package com.talvarex.evrorex.views;

/** The home screen's bars, hidden and shown as the hosted lists scroll. */
public interface HomeCallback {
    void hideNavigation();

    void showNavigation();

    void hideViews();

    void showViews();

    void hideBottomBar();

    void showBottomBar();

    void onListScrollUp();

    void onListScrollDown();

    void onCollectionTabSelected();
}
