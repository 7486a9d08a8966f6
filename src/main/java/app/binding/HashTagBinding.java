package app.binding;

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

/**
 * Holds the views of activity_hash_tag_new. An instance is created only in bind, after all fifteen
 * children have been found, so no public field is null.
 */
public final class HashTagBinding {
  private final RelativeLayout rootView;

  public final AppBarLayout appBar;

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
   * Inflates without a parent, so the returned root is unattached.
   */
  public static HashTagBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static HashTagBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached and then added explicitly, so bind always receives the layout root.
    // Passing true here would hand bind the parent instead.
    View root = inflater.inflate(R.layout.activity_hash_tag_new, parent, false);
    // A null parent with attachToParent true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HashTagBinding bind(View rootView) {
    int id;
    // The checks run in a fixed order and stop at the first null. id is set before each lookup, so
    // it names the view that failed.
    missingId: {
      id = R.ResourceIds.app_bar;
      // A view of the wrong widget type fails here with ClassCastException, not with the
      // missing-view message.
      AppBarLayout appBar = (AppBarLayout) d6.a_2.a(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.ResourceIds.back;
      ImageView back = (ImageView) d6.a_2.a(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.ResourceIds.btnScrollToTop;
      Button btnScrollToTop = (Button) d6.a_2.a(rootView, id);
      if (btnScrollToTop == null) {
        break missingId;
      }

      id = R.ResourceIds.contentLayout;
      LinearLayout contentLayout = (LinearLayout) d6.a_2.a(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.ResourceIds.coordinateLayout;
      CoordinatorLayout coordinateLayout = (CoordinatorLayout) d6.a_2.a(rootView, id);
      if (coordinateLayout == null) {
        break missingId;
      }

      id = R.ResourceIds.follow_button;
      Button followButton = (Button) d6.a_2.a(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.ResourceIds.follow_layout;
      LinearLayout followLayout = (LinearLayout) d6.a_2.a(rootView, id);
      if (followLayout == null) {
        break missingId;
      }

      id = R.ResourceIds.frameProgressLayout;
      FrameLayout frameProgressLayout = (FrameLayout) d6.a_2.a(rootView, id);
      if (frameProgressLayout == null) {
        break missingId;
      }

      id = R.ResourceIds.layoutBack;
      LinearLayout layoutBack = (LinearLayout) d6.a_2.a(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = R.ResourceIds.nick_name;
      EvrorexTextViewHindSemiBold nickName = (EvrorexTextViewHindSemiBold) d6.a_2.a(rootView, id);
      if (nickName == null) {
        break missingId;
      }

      id = R.ResourceIds.nick_name_toolbar;
      EvrorexTextViewHindSemiBold nickNameToolbar = (EvrorexTextViewHindSemiBold) d6.a_2.a(rootView, id);
      if (nickNameToolbar == null) {
        break missingId;
      }

      id = R.ResourceIds.no_clips_found;
      TextView noClipsFound = (TextView) d6.a_2.a(rootView, id);
      if (noClipsFound == null) {
        break missingId;
      }

      id = R.ResourceIds.notification_icon;
      ImageView notificationIcon = (ImageView) d6.a_2.a(rootView, id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.ResourceIds.recyclerview;
      RecyclerView recyclerview = (RecyclerView) d6.a_2.a(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.ResourceIds.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) d6.a_2.a(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The root cast needs a RelativeLayout; any other root type throws ClassCastException even
      // when every child was found.
      return new HashTagBinding((RelativeLayout) rootView, appBar, back, btnScrollToTop,
          contentLayout, coordinateLayout, followButton, followLayout, frameProgressLayout,
          layoutBack, nickName, nickNameToolbar, noClipsFound, notificationIcon, recyclerview,
          toolbarLayout);
    }
    // A missing view is reported as a NullPointerException carrying the resource name, never as a
    // partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
