package com.evrorex_video.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The surface a video row plays into. The list marks it paused or prepared as playback moves
 * between rows. The player manager opens a URL in it; a MediaPlayer plays it onto this view's
 * surface and its events go to the listeners added here.
 */
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {
    private boolean paused;
    private boolean prepared;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private final List<MediaPlayerWrapper.MainThreadMediaPlayerListener> listeners = new ArrayList<>();

    public VideoPlayerView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void addMediaPlayerListener(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        listeners.add(listener);
    }

    /** True while a prepared video is paused here, so start() resumes it in place. */
    public boolean isPausedAndPrepared() {
        return paused && prepared && mediaPlayer != null;
    }

    /** Releases any player this view held and prepares the video at url. */
    public void openVideo(String url) {
        reset();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            paused = false;
            mp.start();
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onVideoPreparedMainThread();
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onVideoSizeChangedMainThread(width, height);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onVideoCompletionMainThread();
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onBufferingUpdateMainThread(percent);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onErrorMainThread(what, extra);
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onErrorMainThread(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            paused = false;
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    /** Stops and releases the player, then tells the listeners playback stopped. */
    public void stop() {
        if (mediaPlayer != null) {
            reset();
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onVideoStoppedMainThread();
        }
    }

    /** Releases the player without telling the listeners. */
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        paused = false;
    }

    /** Lays the view out again for the size the video reported. */
    public void updateTextureViewSize() {
        requestLayout();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) mediaPlayer.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
