/*
 * Callbacks for article view events: load, connectivity, retry, share, bookmark.
 */
package com.talvarex.evrorex;

public interface ArticleViewCallback {
    void onLoadFinished();
    void onNetworkStateChanged(boolean hasNetwork);
    void onRetry();
    void onShareRequested();
    void onBookmarkToggled();
}
