// Stand-in for the video list player library (com.volokh.danylo.video_player_manager, not served):
// plays one video of a list at a time.
package com.volokh.danylo.video_player_manager.manager;

import com.evrorex_video.ui.VideoPlayerView;
import com.volokh.danylo.video_player_manager.meta.MetaData;

public interface VideoPlayerManager<T extends MetaData> {

    void playNewVideo(T metaData, VideoPlayerView videoPlayerView, String videoUrl);

    void stopAnyPlayback();

    void resetMediaPlayer();
}
