// Stand-in for the video list player library (com.volokh.danylo.video_player_manager, not served):
// keeps a single view playing; starting another video stops the one before it.
package com.volokh.danylo.video_player_manager.manager;

import com.evrorex_video.ui.VideoPlayerView;
import com.volokh.danylo.video_player_manager.meta.MetaData;

/**
 * Stops the previous other view, then opens the new one, all at once on the calling thread, unlike
 * the library, which queues these steps on its own player thread.
 */
public class SingleVideoPlayerManager implements VideoPlayerManager<MetaData> {

    private final PlayerItemChangeListener playerItemChangeListener;
    private VideoPlayerView currentPlayer;

    public SingleVideoPlayerManager(PlayerItemChangeListener playerItemChangeListener) {
        this.playerItemChangeListener = playerItemChangeListener;
    }

    @Override
    public void playNewVideo(MetaData metaData, VideoPlayerView videoPlayerView, String videoUrl) {
        if (currentPlayer != null && currentPlayer != videoPlayerView) {
            currentPlayer.stop();
        }
        currentPlayer = videoPlayerView;
        videoPlayerView.openVideo(videoUrl);
        playerItemChangeListener.onPlayerItemChanged(metaData);
    }

    @Override
    public void stopAnyPlayback() {
        if (currentPlayer != null) {
            currentPlayer.stop();
        }
    }

    @Override
    public void resetMediaPlayer() {
        if (currentPlayer != null) {
            currentPlayer.reset();
            currentPlayer = null;
        }
    }
}
