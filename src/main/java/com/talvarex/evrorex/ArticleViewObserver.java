package com.talvarex.evrorex;

/**
 * What the story reader's pages ask of the reader screen: go to the next story, show or hide its
 * bars and sheets, share, refresh, and report thumbnails and stopped speech.
 */
public interface ArticleViewObserver {

    void showNextArticle();

    void setNavVisible(boolean visible);

    void setBottomSheetVisible(boolean visible);

    void shareArticle(int actionId);

    void onThumbnailSet(String primaryThumb, String secondaryThumb, int position, int secondaryPagePosition);

    void onRefresh(boolean showProgress);

    void onSpeechStopped();

    void finishFromBackAction();

    void showDatePicker();
}
