package com.evrorex_video.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The surface a video row plays into. The list marks it paused or prepared as playback moves
 * between rows.
 */
public class VideoPlayerView extends TextureView {
    private boolean paused;
    private boolean prepared;

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
}
