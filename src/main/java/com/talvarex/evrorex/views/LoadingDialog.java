/*
 * Shows a small spinner centred horizontally: a fixed background image with a foreground image
 * that rotates once per second, on a transparent, cancelable dialog window. The constructor builds
 * the window and the views. show() queues the rotation on the foreground view and then shows the
 * dialog.
 */
package com.talvarex.evrorex.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;

public class LoadingDialog extends Dialog {
  private ImageView foreground;

  public LoadingDialog(Context context) {
    // Clears the dim behind the window by default.
    this(context, true);
  }

  public void show() {
    try {
      // Posting queues the animation start on the view's message queue, so it runs after
      // super.show() below rather than before the dialog is visible.
      foreground.post(new Runnable() {

        @Override
        public void run() {
          // Pivots at 0.5 of the view's own width and height, so the image turns about its centre.
          // With linear interpolation and infinite repeats it makes one steady full turn every
          // 1000 ms.
          Animation anim = new RotateAnimation(0.0f, 360.0f,
              Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
              0.5f);
          anim.setInterpolator(new LinearInterpolator());
          anim.setRepeatCount(Animation.INFINITE);
          anim.setDuration(1000);

          // Start animating the image
          foreground.setAnimation(anim);
          foreground.startAnimation(anim);
        }
      });
      super.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public LoadingDialog(Context context, boolean clearDimBehind) {
    super(context, R.style.TransparentProgressDialog);
    WindowManager.LayoutParams wmlp = getWindow().getAttributes();

    wmlp.gravity = Gravity.CENTER_HORIZONTAL;
    Window window = getWindow();
    window.setAttributes(wmlp);

    if (clearDimBehind) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    this.setTitle(null);
    this.setCancelable(true);
    setOnCancelListener(null);

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    // 40 dp converted to pixels. The same params set both the frame's size and the content
    // layout's size.
    int dimension = (int) AppUtils.scaleToDensity(40, context);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimension, dimension);

    FrameLayout frame = new FrameLayout(context);

    ImageView background = new ImageView(context);
    background.setImageResource(R.drawable.evrorex_progress_back);
    frame.addView(background);

    foreground = new ImageView(context);
    foreground.setImageResource(R.drawable.evrorex_progress_fore);
    // Added after the background, so the rotating image draws on top of it.
    frame.addView(foreground);

    layout.addView(frame, params);
    addContentView(layout, params);
  }
}
