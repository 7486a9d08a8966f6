/*
 * Watches a media3 player on behalf of an ArticleActivity and, on a playback error, writes that
 * activity's TTS flags directly.
 */
package com.talvarex.evrorex;

import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

// Prepares the media controls once for the current article after a player error
class PlaybackStateListener implements Player.Listener {
    private final ArticleActivity articleActivity;

    PlaybackStateListener(ArticleActivity activity) {
        this.articleActivity = activity;
    }

    @Override
    public void onPlayerError(PlaybackException error) {

        Log.e("@@@@ttsCalled","out");

        // ttsReady works as a one-shot guard: the first error sets it and clears ttsPlaying, and
        // while it stays true later errors change nothing.
        if (!articleActivity.ttsReady) {
            articleActivity.ttsReady = true;
            articleActivity.ttsPlaying = false;
            if (articleActivity.currentArticle != null) {
                articleActivity.setupMediaControls(articleActivity.currentArticle);
            }
        }
    }
}
