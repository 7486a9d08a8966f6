/*
 * Plays one video from a URL passed in the arguments, with its title and description shown below
 * it. The host must implement VideoCompletionListener, which onAttach checks, and it receives this
 * fragment's position when the video finishes. When the player is prepared, playback starts only
 * if activePosition equals position. The host picks the playing item with setActivePosition, stops
 * it and clears that choice with pauseVideo, and restarts it with resumeVideo once prepared. Title
 * and description show only in portrait, both when the view is created and on a configuration
 * change.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.MProgress;

public class ArticleVideoFragment extends Fragment {

    private VideoCompletionListener listener;
    private TextView tvDesc, tvTitle;

    private VideoView videoView;
    private MProgress progress;
    /**
     * position is this fragment's slot from the arguments. activePosition is the slot the host
     * wants playing; it starts at 0 by default, so a position-0 fragment auto-starts unless the
     * host sets another value first.
     */
    private int position, activePosition;
    /**
     * Set only when the player reports ready; resumeVideo will not start playback before then.
     */
    private boolean prepared = false;
    private String url, title, desc;

    /**
     * Values go into the arguments Bundle so they are kept when the fragment is recreated;
     * onCreate copies them back into fields.
     */
    public static ArticleVideoFragment newInstance(int position, String url, String title, String desc) {
        ArticleVideoFragment articleVideoFragment = new ArticleVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("desc", desc);
        articleVideoFragment.setArguments(bundle);
        return articleVideoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            url = getArguments().getString("url");
            title = getArguments().getString("title");
            desc = getArguments().getString("desc");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_video, container, false);
        tvDesc = (TextView) view.findViewById(R.id.video_desc);
        tvTitle = (TextView) view.findViewById(R.id.video_title);
        tvDesc.setText(desc);
        tvTitle.setText(title);
        progress = (MProgress) view.findViewById(R.id.video_loading);
        videoView = (VideoView) view.findViewById(R.id.videoView);

        // Create a media controller
        try {
            // If building the controller throws, the trace is printed and the video still loads,
            // but without on-screen controls.
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        // Example: the host set activePosition to 2, so the fragment at position 2 starts here,
        // while the one at position 3 only marks itself prepared and waits for resumeVideo. The
        // loading spinner is hidden in both cases.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (activePosition == position) {
                    videoView.start();
                }
                progress.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onVideoCompleted(position);
                }
            }
        });
        // Uses the same orientation rule as onConfigurationChanged, so the first layout matches
        // later rotations.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            tvDesc.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvDesc.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here at attach time with a
        // RuntimeException, rather than at the first completion.
        if (context instanceof VideoCompletionListener) {
            listener = (VideoCompletionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ISubscriptionPlanTapped");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            tvTitle.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a completion after detach does not call back into the old host.
        listener = null;
    }

    public interface VideoCompletionListener {
        void onVideoCompleted(int position);
    }

    public void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        // -1 matches no position, so an onPrepared that arrives later will not auto-start this
        // video.
        activePosition = -1;
    }

    public void setActivePosition(int position) {
        activePosition = position;
    }

    public void resumeVideo() {
        // Needs prepared so start is never called before the source is ready. Unlike onPrepared,
        // it ignores activePosition.
        if (videoView != null && prepared && !videoView.isPlaying()) {
            videoView.start();
        }
    }
}
