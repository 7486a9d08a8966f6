// Stand-in for the video list player library (com.volokh.danylo.video_player_manager, not served):
// what a list item tells the player manager about itself.
package com.volokh.danylo.video_player_manager.meta;

public interface MetaData {
}
