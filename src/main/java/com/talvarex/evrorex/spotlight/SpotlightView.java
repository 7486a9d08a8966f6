/*
 * Full-screen overlay that paints a translucent mask over the screen and removes itself when the
 * user dismisses it. The view starts INVISIBLE and onDraw paints nothing until setReady(true);
 * after that, each draw pass renders the mask into an off-screen bitmap and copies it to the
 * view's canvas. A touch-up event or a back-key release, when enabled through setDismissOnTouch or
 * setDismissOnBackPress, calls dismiss. dismiss records the usage id once, then fades the view
 * out, makes it GONE and detaches it from its parent. Most setters only store styling values on
 * the view, and all three constructors share init.
 */
package com.talvarex.evrorex.spotlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import config.SpotlightConfig;

import tracking.UsageTracker;

import shape.SpotlightShape;

import target.SpotlightTarget;

import utils.DimensionUtils;

import utils.SpotlightListener;

public class SpotlightView extends FrameLayout {

	/**
	 * Caches the measured size because onDraw sizes its off-screen bitmap from these two fields.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();

	}
	

    /**
     * Always returns true, so while the overlay is attached it consumes every touch and the views
     * beneath it receive none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        // No target shape is ever set, so only dismissOnTouch is handled here
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }
    private boolean enableDismissAfterShown;
    /**
     * One-shot guard: set at the start of dismiss so a second touch or back press during the
     * fade-out is ignored.
     */
    private boolean dismissed = false;

    /**
     * Raises the flag before tracking and animating, so the usage id is tracked at most once per
     * view even if several dismiss triggers arrive. Both branches end in fadeOut, because
     * startRevealAnimation itself falls back to fading.
     */
    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;

        // Uses whatever usageId holds at this moment, so setUsageId must be called before the view
        // can be dismissed.
        usageTracker.track(usageId);

        if (revealAnimationEnabled) {
            startRevealAnimation();
        } else {
            fadeOut();
        }
    }
    
    /**
     * ARGB value: black with alpha 0x70 (112 of 255), which lets the screen beneath show through
     * at a little under half strength.
     */
    private int maskColor = 0x70000000;
    private long introAnimationDuration = 400;
    private boolean revealAnimationEnabled = true; //Default to true
    private long fadingTextDuration = 400;
    private int padding = 20;
    private int targetRadius = DimensionUtils.toDp(36);
    private int softwareBtnHeight;
    private boolean showTargetArc = true;
    private int extraPaddingForArc = 24;
    private int headingTvSize = 24;
    private int headingTvMaxLines = -1;
    private int headingTvColor = Color.parseColor("#eb273f");
    private CharSequence headingTvText = "Hello";
    private int subHeadingTvSize = 24;
    private int subHeadingTvMaxLines = -1;
    private int subHeadingTvColor = Color.parseColor("#ffffff");
    private CharSequence subHeadingTvText = "Hello";
    private long lineAnimationDuration = 300;
    private int lineAndArcColor = Color.parseColor("#eb273f");
    private int lineStroke;
    private PathEffect lineEffect;
    private boolean performClick;
    private boolean dismissOnTouch;
    private boolean dismissOnBackPress;
    private Typeface headingTypeface = null;
    private Typeface subHeadingTypeface = null;


    public void setShowTargetArc(boolean showTargetArc) {
        this.showTargetArc = showTargetArc;
    }

    public void setExtraPaddingForArc(int extraPaddingForArc) {
        this.extraPaddingForArc = extraPaddingForArc;
    }

    /**
     * Two-argument form sets the line limit together with the size; the one-argument overload
     * below changes only the size and keeps the current limit.
     */
    public void setHeadingTvSize(int maxLines, int headingTvSize) {
        this.headingTvMaxLines = maxLines;
        this.headingTvSize = headingTvSize;
    }

    public void setSubHeadingTvSize(int maxLines, int subHeadingTvSize) {
        this.subHeadingTvMaxLines = maxLines;
        this.subHeadingTvSize = subHeadingTvSize;
    }

    public void setHeadingTvSize(int headingTvSize) {
        this.headingTvSize = headingTvSize;
    }

    public void setHeadingTvColor(int headingTvColor) {
        this.headingTvColor = headingTvColor;
    }

    public void setHeadingTvText(CharSequence headingTvText) {
        this.headingTvText = headingTvText;
    }

    public void setSubHeadingTvText(CharSequence subHeadingTvText) {
        this.subHeadingTvText = subHeadingTvText;
    }

    public void setSubHeadingTvSize(int subHeadingTvSize) {
        this.subHeadingTvSize = subHeadingTvSize;
    }

    public void setSubHeadingTvColor(int subHeadingTvColor) {
        this.subHeadingTvColor = subHeadingTvColor;
    }

    @Override
	protected void onDraw(Canvas canvas) {
    	
		super.onDraw(canvas);
		
		// Before setReady(true), nothing is painted at all, which matches the INVISIBLE state set
		// in init.
		if (!ready) { return; }
			
		// In this method `canvas` is the draw parameter and `this.canvas` is the off-screen canvas
		// over `bitmap`. Each pass first clears the bitmap to transparent, because drawColor with
		// the translucent mask blends over existing pixels, and repeated passes would otherwise
		// darken it. Any exception is printed and not rethrown, so that frame simply shows no
		// mask.
		try {
    		

            // lazy initialisation of the bitmap, redraw when the view is invalidated.
            if (bitmap == null || canvas == null) {
            	if(bitmap!=null){
            		// Releases the old bitmap's pixel memory before it is replaced.
            		bitmap.recycle();
            	}
                bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(bitmap);
            }


            // clear the bitmap
            this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // draw the view's background colour
            this.canvas.drawColor(maskColor);

            // No target shape is ever set, so only the mask is drawn
            canvas.drawBitmap(bitmap, 0, 0, null);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
   /**
    * Does not call invalidate, so the mask appears on the next draw pass the system performs after
    * this is set.
    */
   public void setReady(boolean ready) {
        this.ready = ready;
    }

      /**
       * Does nothing when the view has no parent, for example when it has already been removed.
       */
      private void removeFromParent() {
        if (getParent() != null) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
    }

    /**
     * Reuses introAnimationDuration (400 ms by default) for the fade. setFillAfter keeps the view
     * at alpha 0 once the animation ends, so it does not flash back to full opacity before GONE
     * takes effect.
     */
    private void fadeOut() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(introAnimationDuration);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the view first and then detaches it, so the overlay is gone even when
                // there is no parent to remove it from.
                setVisibility(View.GONE);
                removeFromParent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
        });
        startAnimation(anim);
    }

    /**
     * Handle the back button press
     *
     * @param event Key Event
     * @return Consumed the event
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When enabled, the back key is consumed on both press and release so nothing else acts on
        // it; dismiss runs only on ACTION_UP, so one press dismisses once. Other keys, and the
        // back key when this is disabled, go to the default dispatch.
        if (dismissOnBackPress && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
            	dismiss();
            }

            return true;
        }

        return super.dispatchKeyEvent(event);
    }
    
    public void setTargetView(SpotlightTarget targetView) {
	}

	public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    public void setEnableDismissAfterShown(boolean enableDismissAfterShown) {
        this.enableDismissAfterShown = enableDismissAfterShown;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setPerformClick(boolean performClick) {
        this.performClick = performClick;
    }

    public void setCircleShape(SpotlightShape circle) {
    }

    /**
     * Set the colour of the view's background
     *
     * @param maskColor New color of the mask
     */
    private void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    /**
     * Set the duration of the animation
     *
     * @param introAnimationDuration Duration in milliseconds
     */
    public void setIntroAnimationDuration(long introAnimationDuration) {
        this.introAnimationDuration = introAnimationDuration;
    }

    /**
     * @param fadingTextDuration Duration of the text fading
     */
    public void setFadingTextDuration(long fadingTextDuration) {
        this.fadingTextDuration = fadingTextDuration;
    }

    /**
     * @param revealAnimationEnabled Whether the reveal animation should be used, or
     * fall back to the fading implementation
     */
    public void setRevealAnimationEnabled(boolean revealAnimationEnabled) {
        this.revealAnimationEnabled = revealAnimationEnabled;
    }

    /**
     * @param lineAnimationDuration Duration of the line animation
     */
    public void setLineAnimationDuration(long lineAnimationDuration) {
        this.lineAnimationDuration = lineAnimationDuration;
    }

    /**
     * @param lineAndArcColor The color of the line and arc
     */
    public void setLineAndArcColor(int lineAndArcColor) {
        this.lineAndArcColor = lineAndArcColor;
    }

    /**
     * @param headingTypeFace Initialisation of the HEADING {@link Typeface};
     */
    public void setHeadingTypeFace(Typeface headingTypeFace) {
        this.headingTypeface = headingTypeFace;
    }

    /**
     * @param subHeadingTypeFace Initialisation of the SUB HEADING {@link Typeface};
     */
    public void setSubHeadingTypeFace(Typeface subHeadingTypeFace) {
        this.subHeadingTypeface = subHeadingTypeFace;
    }


    public void setLineStroke(int lineStroke) {
        this.lineStroke = lineStroke;
    }


    public void setLineEffect(PathEffect lineEffect) {
        this.lineEffect = lineEffect;
    }


    public void setDismissOnBackPress(boolean dismissOnBackPress) {
        this.dismissOnBackPress = dismissOnBackPress;
    }

    private void setSoftwareBtnHeight(int softwareBtnHeight) {
        this.softwareBtnHeight = softwareBtnHeight;
    }

    public void setListener(SpotlightListener listener) {
    }

    /**
     * Runs from each constructor after the field initialisers, so the values set here override
     * those defaults.
     */
    private void init(Context context) {

        // Make sure onDraw gets called
        setWillNotDraw(false);

        // Don't draw until the animation actually starts
        setVisibility(INVISIBLE);

        // Default line thickness is 4 converted through DimensionUtils.toDp, and it can be
        // replaced later with setLineStroke.
        lineStroke = DimensionUtils.toDp(4);

        ready = false;
        revealAnimationEnabled = true;
        dismissOnTouch = false;
        performClick = false;
        enableDismissAfterShown = false;
        dismissOnBackPress = false;
        // new Handler() binds to the Looper of the constructing thread and throws if that thread
        // has none, so the view must be created on a thread with a Looper, such as the main
        // thread.
        hdlr = new Handler();

        usageTracker = new UsageTracker(context);

        // Under PorterDuff CLEAR, anything this paint draws becomes transparent pixels and its
        // white colour has no effect.
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

	private int measuredWidth;

	private int measuredHeight;

	private boolean ready;

	private Paint paint;

	private Canvas canvas;

	private Bitmap bitmap;

	private UsageTracker usageTracker;

	private String usageId;

	private Handler hdlr;

	/**
	 * softwareBtnHeight is always taken from the longer side: from the width when width > height
	 * (landscape), otherwise from the height. For example, 1920x1080 with 126 gives 1794 here and
	 * 1080 from getViewHeight.
	 */
	private int getViewWidth() {
        if (getWidth() > getHeight()) {
            return getWidth() - softwareBtnHeight;
        }
        return getWidth();
    }

    private int getViewHeight() {
        if (getWidth() > getHeight()) {
            return getHeight();
        }
        return getHeight() - softwareBtnHeight;
    }

    private void startRevealAnimation() {
        	 float value = (float) Math.hypot(getViewWidth(), getHeight());
            // No target shape is ever set, so the reveal falls back to fading out
            fadeOut();
    }

    /**
     * This id is passed to UsageTracker.track when the view is dismissed.
     */
    public void setUsageId(String usageId) {
        this.usageId = usageId;
    }
	
    public void setConfiguration(SpotlightConfig config) {
    }

    public SpotlightView(Context context) {
        super(context);
        init(context);
    }

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpotlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
