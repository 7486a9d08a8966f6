package com.talvarex.evrorex.views;

import androidx.core.app.ActivityOptionsCompat;

/** What the home fragment asks of its host activity: the drawer, search and the bottom bar. */
public interface MainActivityCallback {
    void openDrawer();

    void openSearch(ActivityOptionsCompat options);

    void hideBottomBar();

    void showBottomBar();
}
