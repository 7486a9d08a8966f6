package com.talvarex.evrorex;

/**
 * Lets a story page send the reader to the gold subscription, from the free-story limit or from a
 * subscribe prompt in the story.
 */
public interface ReaderCallback {

    void openGoldSubscription();

    void toggleBottomBar(boolean visible);

    void onPaginationMenuClick();

    default void onShareRequested() {
        openGoldSubscription();
    }
}
