/*
 * RecyclerView row holder for a video item. Its constructor looks up the buffering progress bar,
 * the player view, the cover image, the play/pause button, the frame and three text views once, so
 * binding code can reach them through the public fields. It also sizes the video frame to the full
 * row width and the height supplied by the caller.
 */
package com.talvarex.evrorex.models;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.evrorex_video.ui.VideoPlayerView;

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progress;
        public VideoPlayerView videoView;
        public ImageView mVideoCover;
        public ImageView btn_play_pause;
        public FrameLayout video_frame;
        public TextView mTxtArticleMagName, mTxtArticleTitle, mTxtArticleTime;

        public VideoViewHolder(View view, int heightOfVideoScreen) {
            super(view);
            progress = view.findViewById(R.id.article_video_buffer_progress);
            videoView = view.findViewById(R.id.video_player);
            mVideoCover = view.findViewById(R.id.videoImage);
            btn_play_pause = view.findViewById(R.id.btn_play_pause);
            video_frame = view.findViewById(R.id.video_frame);
            mTxtArticleMagName = view.findViewById(R.id.mTxtArticleMagName);
            mTxtArticleTitle = view.findViewById(R.id.mTxtArticleTitle);
            mTxtArticleTime = view.findViewById(R.id.mTxtArticleTime);

            // Width becomes MATCH_PARENT and height the given pixel count, replacing whatever
            // sizes the layout file set on video_frame.
            FrameLayout.LayoutParams layoutParams = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,heightOfVideoScreen);
            video_frame.setLayoutParams(layoutParams);
        }
    }
