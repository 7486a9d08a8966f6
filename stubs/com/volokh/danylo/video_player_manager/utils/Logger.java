// Stand-in for the video list player library (com.volokh.danylo.video_player_manager, not served):
// its log helper, on android.util.Log.
package com.volokh.danylo.video_player_manager.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
