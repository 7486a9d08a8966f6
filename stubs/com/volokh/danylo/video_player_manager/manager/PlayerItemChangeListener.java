// Stand-in for the video list player library (com.volokh.danylo.video_player_manager, not served):
// told when the manager moves playback to another list item.
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;

public interface PlayerItemChangeListener {
    void onPlayerItemChanged(MetaData currentItemMetaData);
}
