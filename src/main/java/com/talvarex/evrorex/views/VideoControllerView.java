/*
 * Overlay of video controls: a top bar with back button and title, a center indicator, and a
 * bottom bar with play, fullscreen, seek bar and time labels. setAnchorView inflates
 * media_controller, binds every control to the listener fields and builds the gesture detector.
 * showControls needs that tree, because it adds this view to mAnchorView and slides topView and
 * mBottomLayout in. Touches go to the detector, and sheet callbacks from SheetStateListener show
 * the controls or switch play state. isShowing and the main-thread handler are shared by the show
 * paths.
 */
package com.talvarex.evrorex.views;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvarex.evrorex.R;

import java.util.Formatter;
import java.util.Locale;

public class VideoControllerView extends FrameLayout implements
        SheetStateListener {
    /**
     * Supplies the inflater, audio service and gesture detector context, so it must be set before
     * setAnchorView runs.
     */
    private Activity mActivity;
    private ViewGroup mAnchorView;
    private View topView;
    private ImageView centerImageView;
    private ProgressBar centerProgress;
    private ImageButton mBackButton;

    private TextView mEndTime, mCurrentTime;
    private boolean mVolumeControlEnabled;
    private AudioManager mAudioManager;
    private int mMaxVolume;
    private GestureDetector mDetector;
    /**
     * mFormatter appends into this builder; both are recreated each time the controls are bound.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Becomes true when the slide-in animation starts, not when the view is added to the anchor.
     */
    private boolean isShowing;
    /**
     * Bound to the main looper, so its queued messages are handled on the UI thread whichever
     * thread posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private View mRoot;
    private View mBottomLayout;
    private View mCenterLayout;
    private SeekBar mSeekBar;
    private TextView mTitleView;
    private ImageView mPlayImageView;
    private ImageView mFullscreenImageView;
    private LinearLayout mPauseLayout;
    private LinearLayout mFullscreenLayout;
    /**
     * While false, onStateChanged ignores sheet expand and collapse.
     */
    private boolean mMediaPlayerAttached;
    private View.OnClickListener mPauseClickListener;

    private View.OnClickListener mFullscreenListener;

    private SeekBar.OnSeekBarChangeListener mSeekListener;
    /**
     * Set to -1 along with mBrightnessLevel each time a finger lifts, in onTouchEvent.
     */
    private int mVolumeLevel;
    private float mBrightnessLevel;
    private int backIconResId;
    private View.OnClickListener mBackListener;
    private View centerLayout;

    protected VideoControllerView() {
        super(null);
    }

    /**
     * The listener fields are read once here, so they must be assigned before the views are built.
     * The null checks let the layout omit the pause, fullscreen and seek controls. The center
     * indicator starts hidden.
     */
    private void initControllerViews() {
        topView = mRoot.findViewById(R.id.layout_top);

        mBackButton = mRoot.findViewById(R.id.top_back);
        mBackButton.setImageResource(backIconResId);
        if (mBackButton != null) {
            mBackButton.requestFocus();
            mBackButton.setOnClickListener(mBackListener);
        }
        mTitleView = mRoot.findViewById(R.id.top_title);
        centerLayout = mRoot.findViewById(R.id.layout_center);
        centerLayout.setVisibility(View.GONE);
        centerImageView = mRoot.findViewById(R.id.image_center_bg);
        centerProgress = mRoot.findViewById(R.id.progress_center);
        mBottomLayout = mRoot.findViewById(R.id.layout_bottom);
        mPlayImageView = mRoot.findViewById(R.id.play_image_view);
        mPauseLayout = mRoot.findViewById(R.id.bottom_pause);
        if (mPauseLayout != null) {
            mPauseLayout.requestFocus();
            mPauseLayout.setOnClickListener(mPauseClickListener);
        }
        mFullscreenImageView = mRoot.findViewById(R.id.fullscreen_image_view);
        mFullscreenLayout = mRoot.findViewById(R.id.bottom_fullscreen);
        if (mFullscreenLayout != null) {
            mFullscreenLayout.requestFocus();
            mFullscreenLayout.setOnClickListener(mFullscreenListener);
        }

        mSeekBar = mRoot.findViewById(R.id.bottom_seekbar);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            // Fixed scale of 1000 steps, so progress 250 sits a quarter of the way along the bar.
            mSeekBar.setMax(1000);
        }
        mEndTime = mRoot.findViewById(R.id.bottom_time);
        mCurrentTime = mRoot.findViewById(R.id.bottom_time_current);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    @Override
    public void onSlide(float slideOffset, int status) {
    }

    @Override
    public void onHidden() {
        // When the sheet reports hidden, the controls are brought back.
        show();
    }

    private View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's root layout_ attributes are ignored and
        // setAnchorView supplies its own params.
        mRoot = inflate.inflate(R.layout.media_controller, null);
        initControllerViews();
        return mRoot;
    }

    /**
     * Enables or disables the pause control and seek bar along with this view; the back and
     * fullscreen controls are left as they are.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseLayout != null) {
            mPauseLayout.setEnabled(enabled);
        }
        if(mSeekBar != null){
            mSeekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void onStateChanged(boolean expanded) {
        if(mMediaPlayerAttached){
            if(expanded){
                onPlaybackStarted();
            }else{
                onPlaybackPaused();
            }
        }
    }

    private void onPlaybackPaused(){
    }

    private void onPlaybackStarted(){
    }

    public void updatePlayState() {

    }

    /**
     * Always returns true so this view keeps receiving the whole gesture. On finger lift it resets
     * volume and brightness to -1 and hides the center indicator before the detector sees the
     * event. The detector is null until initVolumeControl runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            mVolumeLevel = -1;
            mBrightnessLevel = -1f;
            if (centerLayout != null) {
                centerLayout.setVisibility(View.GONE);
            }

        }
        if(mDetector!=null) {
            mDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * When already showing, it re-queues message 1 for 100 ms. Removing the pending copy first
     * means repeated calls leave at most one queued.
     */
    public void show() {
        if (!isShowing()) {
            showControls();
        } else {
            Message msg = mHandler.obtainMessage(1);
            mHandler.removeMessages(1);
            mHandler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * Adds itself to the anchor only when not showing and an anchor exists. In the pre-draw
     * callback the bars have real heights, so each is pushed off-screen by its height and animated
     * back to 0 over 300 ms. For example, a 120 px top bar starts at -120. The steps after the if
     * block run on every call.
     */
    public void showControls() {
        if (!isShowing && mAnchorView != null) {
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            mAnchorView.addView(this, frameParams);
            ViewAnimatorHelper.of(topView).
                    whenPreDraw(new PreDrawListener() {
                        @Override
                        public void onReady(ViewAnimatorHelper helper) {
                            topView.setTranslationY(-topView.getHeight());
                            mBottomLayout.setTranslationY(mBottomLayout.getHeight());
                            helper.animate()
                                    .translate(0)
                                    .setDuration(300)
                                    .then(mBottomLayout)
                                    .translate(0)
                                    .setDuration(300)
                                    .setListener(new AnimationStartListener() {
                                        @Override
                                        public void onStart() {
                                            isShowing = true;
                                            mHandler.sendEmptyMessage(2);
                                        }
                                    });

                        }
                    });
        }

        getControlOffset();
        if (mPauseLayout != null) {
            mPauseLayout.requestFocus();
        }
        disableUnsupportedButtons();
        updatePlayState();
        mHandler.sendEmptyMessage(2);

    }

    private void disableUnsupportedButtons() {

    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * removeAllViews first, so calling it again replaces the controller layout instead of stacking
     * a second one. The audio and gesture setup needs the freshly built views.
     */
    private void setAnchorView(ViewGroup anchorView) {
        this.mAnchorView = anchorView;
        FrameLayout.LayoutParams finalParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        removeAllViews();
        View finalView = makeControllerView();
        addView(finalView, finalParams);
        initVolumeControl();

    }

    /**
     * The audio manager and max music volume are fetched only when volume control is enabled. The
     * gesture detector is always created and given this view.
     */
    private void initVolumeControl() {
        if (mVolumeControlEnabled) {
            mAudioManager = (AudioManager) mActivity
                    .getSystemService(Context.AUDIO_SERVICE);
            mMaxVolume = mAudioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        mDetector = new GestureDetector(mActivity, new VideoGestureListener(mActivity, this));
    }

    private int getControlOffset() {
        return 0;
    }

    public void setMediaPlayerControlListener(MediaControlListener listener) {
        disableUnsupportedButtons();
        updatePlayState();
    }

    public interface MediaControlListener {

    }
}
