/*
 * Binds the screen inflated from activity_how_to_post_clip: a ViewPager, a close ImageView, a
 * title and three LinearLayouts under a RelativeLayout root. inflate builds the view and passes it
 * to bind. bind resolves the six children in order and throws a NullPointerException naming the
 * first missing id.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

public final class HowToPostBinding {
  private final RelativeLayout rootView;

  public final ImageView closeHowToPost;

  public final ViewPager howToPostViewPager;

  public final LinearLayout lay1;

  public final LinearLayout lay2;

  public final LinearLayout lay3;

  public final EvrorexTextViewHindSemiBold txtHowToPost;

  private HowToPostBinding(RelativeLayout rootView, ImageView closeHowToPost,
      ViewPager howToPostViewPager, LinearLayout lay1, LinearLayout lay2, LinearLayout lay3,
      EvrorexTextViewHindSemiBold txtHowToPost) {
    this.rootView = rootView;
    this.closeHowToPost = closeHowToPost;
    this.howToPostViewPager = howToPostViewPager;
    this.lay1 = lay1;
    this.lay2 = lay2;
    this.lay3 = lay3;
    this.txtHowToPost = txtHowToPost;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Null parent and no attaching, so no addView call and no parent-based layout parameters.
   */
  public static HowToPostBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done only by addView when attachToParent is true, which then needs a non-null
   * parent.
   */
  public static HowToPostBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_how_to_post_clip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HowToPostBinding bind(View rootView) {
    // Holds the id being checked, so the error path names the first absent view.
    int id;
    missingId: {
      id = R.id.closeHowToPost;
      ImageView closeHowToPost = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeHowToPost == null) {
        break missingId;
      }

      id = R.id.howToPostViewPager;
      ViewPager howToPostViewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (howToPostViewPager == null) {
        break missingId;
      }

      id = R.id.lay1;
      LinearLayout lay1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lay1 == null) {
        break missingId;
      }

      id = R.id.lay2;
      LinearLayout lay2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lay2 == null) {
        break missingId;
      }

      id = R.id.lay3;
      LinearLayout lay3 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lay3 == null) {
        break missingId;
      }

      id = R.id.txtHowToPost;
      EvrorexTextViewHindSemiBold txtHowToPost = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(rootView, id);
      if (txtHowToPost == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the root cast throws ClassCastException if it
      // is not a RelativeLayout.
      return new HowToPostBinding((RelativeLayout) rootView, closeHowToPost, howToPostViewPager,
          lay1, lay2, lay3, txtHowToPost);
    }
    // Example: if lay2 is missing, the break leaves id at lay2 and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
