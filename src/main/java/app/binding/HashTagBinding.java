/*
 * Binds the screen inflated from activity_hash_tag_new to a holder with typed references to its
 * root RelativeLayout and fifteen child views. These include an AppBarLayout with a
 * CollapsingToolbarLayout, a CoordinatorLayout, a RecyclerView, buttons and text views. Both
 * inflate overloads end in bind. bind looks up each required child in a fixed order and throws a
 * NullPointerException with the first missing id's resource name. Callers then use the public
 * fields and attach the screen through getRoot.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class HashTagBinding {
  /**
   * Always the view given to bind, cast to RelativeLayout, and exposed only by getRoot.
   */
  private final RelativeLayout rootView;

  public final AppBarLayout appBar;

  /**
   * Bound from R.id.back and cast to ImageView.
   */
  public final ImageView back;

  public final Button btnScrollToTop;

  public final LinearLayout contentLayout;

  public final CoordinatorLayout coordinateLayout;

  public final Button followButton;

  public final LinearLayout followLayout;

  public final FrameLayout frameProgressLayout;

  public final LinearLayout layoutBack;

  public final EvrorexTextViewHindSemiBold nickName;

  public final EvrorexTextViewHindSemiBold nickNameToolbar;

  public final TextView noClipsFound;

  public final ImageView notificationIcon;

  /**
   * Bound from R.id.recyclerview. Setting up its adapter and layout manager is left to callers.
   */
  public final RecyclerView recyclerview;

  public final CollapsingToolbarLayout toolbarLayout;

  private HashTagBinding(RelativeLayout rootView, AppBarLayout appBar, ImageView back,
      Button btnScrollToTop, LinearLayout contentLayout, CoordinatorLayout coordinateLayout,
      Button followButton, LinearLayout followLayout, FrameLayout frameProgressLayout,
      LinearLayout layoutBack, EvrorexTextViewHindSemiBold nickName,
      EvrorexTextViewHindSemiBold nickNameToolbar, TextView noClipsFound,
      ImageView notificationIcon, RecyclerView recyclerview,
      CollapsingToolbarLayout toolbarLayout) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.back = back;
    this.btnScrollToTop = btnScrollToTop;
    this.contentLayout = contentLayout;
    this.coordinateLayout = coordinateLayout;
    this.followButton = followButton;
    this.followLayout = followLayout;
    this.frameProgressLayout = frameProgressLayout;
    this.layoutBack = layoutBack;
    this.nickName = nickName;
    this.nickNameToolbar = nickNameToolbar;
    this.noClipsFound = noClipsFound;
    this.notificationIcon = notificationIcon;
    this.recyclerview = recyclerview;
    this.toolbarLayout = toolbarLayout;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attaching, so addView is never reached. The root element's own
   * layout parameters are not applied.
   */
  public static HashTagBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only for layout parameters during inflation; attaching happens separately
   * through addView, and only when attachToParent is true. In that case a null parent fails there
   * with a NullPointerException.
   */
  public static HashTagBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_hash_tag_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HashTagBinding bind(View rootView) {
    // Keeps the id of the lookup in progress so that the code after the labeled block can name the
    // view that was missing.
    int id;
    missingId: {
      // The check order fixes which id is reported when more than one view is missing: app_bar is
      // checked first, toolbar_layout last.
      id = R.id.app_bar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.btnScrollToTop;
      Button btnScrollToTop = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnScrollToTop == null) {
        break missingId;
      }

      // Cast to LinearLayout. A view of another class under contentLayout throws
      // ClassCastException rather than the missing-view error.
      id = R.id.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.coordinateLayout;
      CoordinatorLayout coordinateLayout = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (coordinateLayout == null) {
        break missingId;
      }

      id = R.id.follow_button;
      Button followButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.follow_layout;
      LinearLayout followLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (followLayout == null) {
        break missingId;
      }

      id = R.id.frameProgressLayout;
      FrameLayout frameProgressLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameProgressLayout == null) {
        break missingId;
      }

      id = R.id.layoutBack;
      LinearLayout layoutBack = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = R.id.nick_name;
      EvrorexTextViewHindSemiBold nickName = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(rootView, id);
      if (nickName == null) {
        break missingId;
      }

      id = R.id.nick_name_toolbar;
      EvrorexTextViewHindSemiBold nickNameToolbar = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(rootView, id);
      if (nickNameToolbar == null) {
        break missingId;
      }

      id = R.id.no_clips_found;
      TextView noClipsFound = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noClipsFound == null) {
        break missingId;
      }

      id = R.id.notification_icon;
      ImageView notificationIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      // The cast to the androidx RecyclerView class throws ClassCastException if the layout uses a
      // different class for this id.
      RecyclerView recyclerview = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed. The root is cast to RelativeLayout, and
      // that cast throws if the layout's top view is of another type.
      return new HashTagBinding((RelativeLayout) rootView, appBar, back, btnScrollToTop,
          contentLayout, coordinateLayout, followButton, followLayout, frameProgressLayout,
          layoutBack, nickName, nickNameToolbar, noClipsFound, notificationIcon, recyclerview,
          toolbarLayout);
    }
    // Example: with no_clips_found and recyclerview both absent, the break at no_clips_found
    // leaves id there, so the message names no_clips_found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
