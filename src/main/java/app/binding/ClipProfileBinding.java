/*
 * Gives callers typed references to the views of the clip profile layout, so the screen code can
 * fill in counts, names and images and wire up actions without ID lookups. inflate builds the tree
 * from activity_clip_profile_new and passes its root to bind. bind checks thirty-four descendants
 * one after another and stops at the first that is absent. When all are present it builds an
 * immutable holder whose root must be a CoordinatorLayout. The root is exposed twice, once through
 * getRoot and once as the coordinatorLayout field, and both refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindBold;
import com.talvarex.evrorex.views.EvrorexTextViewHindMedium;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * ViewBinding for {@code activity_clip_profile_new.xml}: the clip profile header
 * (profile image, follow/post/edit actions, follower counts) plus a tabbed
 * {@link ViewPager} and toolbar.
 */
public final class ClipProfileBinding {
  /**
   * Same object as the public coordinatorLayout field; bind passes the one cast root for both.
   */
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBar;

  public final ImageView back;

  public final Button btnScrollToTop;

  /**
   * Not found by an ID search: bind takes it straight from the root, because findChildViewById
   * searches only beneath the view it is given and never matches that view itself.
   */
  public final CoordinatorLayout coordinatorLayout;

  public final Button createButton;

  public final ImageView editButton;

  public final Button followButton;

  public final LinearLayout followLayout;

  public final LinearLayout followersLayout;

  public final EvrorexTextViewHindSemiBold followersCountText;

  public final EvrorexTextViewHindRegular followersText;

  public final EvrorexTextViewHindSemiBold followingCountText;

  public final LinearLayout followingLayout;

  public final EvrorexTextViewHindRegular followingText;

  public final FrameLayout frameProgressLayout;

  public final FrameLayout frameTxtStatusLayout;

  public final ImageView imgGallery;

  /**
   * A RelativeLayout here, while the category listing binding uses a LinearLayout under the same
   * R.id.layoutBack. Lookups are confined to each binding's own root, so sharing the ID does not
   * make them collide.
   */
  public final RelativeLayout layoutBack;

  public final EvrorexTextViewHindSemiBold likesCountText;

  public final EvrorexTextViewHindRegular likesText;

  public final EvrorexTextViewHindBold nickName;

  public final EvrorexTextViewHindMedium nickNameBio;

  public final ImageView notificationIcon;

  public final RelativeLayout postButton;

  public final RelativeLayout postIcon;

  public final ImageView profileImage;

  public final LinearLayout profileLayout;

  public final TabLayout profileTabLayout;

  public final ViewPager profileViewPager;

  /**
   * Shares R.id.shadow_view with the category listing binding; as with layoutBack, only views
   * beneath this root are searched.
   */
  public final View shadowView;

  public final View tabUnderView;

  public final EvrorexTextViewHindSemiBold title;

  public final Toolbar toolbar;

  public final CollapsingToolbarLayout toolbarLayout;

  public final EvrorexTextViewHindRegular txtStatus;

  /**
   * Parameter order differs slightly from field order; for example, followersCountText comes
   * before followersLayout here. bind must match this order. Some neighbouring parameters share a
   * type, such as postButton and postIcon, or shadowView and tabUnderView, so swapping them would
   * still compile and silently bind the wrong views.
   */
  private ClipProfileBinding(CoordinatorLayout rootView, AppBarLayout appBar,
      ImageView back, Button btnScrollToTop,
      CoordinatorLayout coordinatorLayout, Button createButton,
      ImageView editButton, Button followButton,
      LinearLayout followLayout,
      EvrorexTextViewHindSemiBold followersCountText,
      LinearLayout followersLayout, EvrorexTextViewHindRegular followersText,
      EvrorexTextViewHindSemiBold followingCountText,
      LinearLayout followingLayout, EvrorexTextViewHindRegular followingText,
      FrameLayout frameProgressLayout, FrameLayout frameTxtStatusLayout,
      ImageView imgGallery, RelativeLayout layoutBack,
      EvrorexTextViewHindSemiBold likesCountText,
      EvrorexTextViewHindRegular likesText, EvrorexTextViewHindBold nickName,
      EvrorexTextViewHindMedium nickNameBio, ImageView notificationIcon,
      RelativeLayout postButton, RelativeLayout postIcon,
      ImageView profileImage, LinearLayout profileLayout,
      TabLayout profileTabLayout, ViewPager profileViewPager,
      View shadowView, View tabUnderView,
      EvrorexTextViewHindSemiBold title, Toolbar toolbar,
      CollapsingToolbarLayout toolbarLayout,
      EvrorexTextViewHindRegular txtStatus) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.back = back;
    this.btnScrollToTop = btnScrollToTop;
    this.coordinatorLayout = coordinatorLayout;
    this.createButton = createButton;
    this.editButton = editButton;
    this.followButton = followButton;
    this.followLayout = followLayout;
    this.followersCountText = followersCountText;
    this.followersLayout = followersLayout;
    this.followersText = followersText;
    this.followingCountText = followingCountText;
    this.followingLayout = followingLayout;
    this.followingText = followingText;
    this.frameProgressLayout = frameProgressLayout;
    this.frameTxtStatusLayout = frameTxtStatusLayout;
    this.imgGallery = imgGallery;
    this.layoutBack = layoutBack;
    this.likesCountText = likesCountText;
    this.likesText = likesText;
    this.nickName = nickName;
    this.nickNameBio = nickNameBio;
    this.notificationIcon = notificationIcon;
    this.postButton = postButton;
    this.postIcon = postIcon;
    this.profileImage = profileImage;
    this.profileLayout = profileLayout;
    this.profileTabLayout = profileTabLayout;
    this.profileViewPager = profileViewPager;
    this.shadowView = shadowView;
    this.tabUnderView = tabUnderView;
    this.title = title;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.txtStatus = txtStatus;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and attaches nothing, so the root's XML layout params are not resolved against
   * any container.
   */
  public static ClipProfileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ClipProfileBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, because attaching through LayoutInflater would return the
    // parent instead of this root, which bind needs. attachToParent true with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.activity_clip_profile_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is set before each search, so a break out of the labeled block leaves it holding the ID
   * that was not found. A caller that hands in an already inflated tree gets the same checks as
   * inflate.
   */
  public static ClipProfileBinding bind(View rootView) {
    int id;
    missingId: {
      // The generic result of findChildViewById is cast to the declared type on assignment. If a
      // view has this ID but a different class in the XML, a ClassCastException is thrown here
      // instead of taking the missing-ID path.
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.btnScrollToTop;
      Button btnScrollToTop = ViewBindings.findChildViewById(rootView, id);
      if (btnScrollToTop == null) {
        break missingId;
      }

      // This cast runs in the middle of the lookups, so a non-CoordinatorLayout root throws
      // ClassCastException before create_button or any later ID is checked. It does not go through
      // the missing-ID path.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.create_button;
      Button createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = R.id.edit_button;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.follow_button;
      Button followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.follow_layout;
      LinearLayout followLayout = ViewBindings.findChildViewById(rootView, id);
      if (followLayout == null) {
        break missingId;
      }

      id = R.id.followers_count_text;
      EvrorexTextViewHindSemiBold followersCountText = ViewBindings.findChildViewById(rootView, id);
      if (followersCountText == null) {
        break missingId;
      }

      id = R.id.followers_layout;
      LinearLayout followersLayout = ViewBindings.findChildViewById(rootView, id);
      if (followersLayout == null) {
        break missingId;
      }

      id = R.id.followers_text;
      EvrorexTextViewHindRegular followersText = ViewBindings.findChildViewById(rootView, id);
      if (followersText == null) {
        break missingId;
      }

      id = R.id.following_count_text;
      EvrorexTextViewHindSemiBold followingCountText = ViewBindings.findChildViewById(rootView, id);
      if (followingCountText == null) {
        break missingId;
      }

      id = R.id.following_layout;
      LinearLayout followingLayout = ViewBindings.findChildViewById(rootView, id);
      if (followingLayout == null) {
        break missingId;
      }

      id = R.id.following_text;
      EvrorexTextViewHindRegular followingText = ViewBindings.findChildViewById(rootView, id);
      if (followingText == null) {
        break missingId;
      }

      id = R.id.frameProgressLayout;
      FrameLayout frameProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameProgressLayout == null) {
        break missingId;
      }

      id = R.id.frameTxtStatusLayout;
      FrameLayout frameTxtStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameTxtStatusLayout == null) {
        break missingId;
      }

      id = R.id.img_gallery;
      ImageView imgGallery = ViewBindings.findChildViewById(rootView, id);
      if (imgGallery == null) {
        break missingId;
      }

      // The declared type must match the XML, because the assignment casts; the same ID bound
      // elsewhere as a LinearLayout does not carry over here.
      id = R.id.layoutBack;
      RelativeLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = R.id.likes_count_text;
      EvrorexTextViewHindSemiBold likesCountText = ViewBindings.findChildViewById(rootView, id);
      if (likesCountText == null) {
        break missingId;
      }

      id = R.id.likes_text;
      EvrorexTextViewHindRegular likesText = ViewBindings.findChildViewById(rootView, id);
      if (likesText == null) {
        break missingId;
      }

      id = R.id.nick_name;
      EvrorexTextViewHindBold nickName = ViewBindings.findChildViewById(rootView, id);
      if (nickName == null) {
        break missingId;
      }

      id = R.id.nick_name_bio;
      EvrorexTextViewHindMedium nickNameBio = ViewBindings.findChildViewById(rootView, id);
      if (nickNameBio == null) {
        break missingId;
      }

      id = R.id.notification_icon;
      ImageView notificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.id.post_button;
      RelativeLayout postButton = ViewBindings.findChildViewById(rootView, id);
      if (postButton == null) {
        break missingId;
      }

      id = R.id.post_icon;
      RelativeLayout postIcon = ViewBindings.findChildViewById(rootView, id);
      if (postIcon == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.profileLayout;
      LinearLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = R.id.profileTabLayout;
      TabLayout profileTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileTabLayout == null) {
        break missingId;
      }

      id = R.id.profileViewPager;
      ViewPager profileViewPager = ViewBindings.findChildViewById(rootView, id);
      if (profileViewPager == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.tab_under_view;
      View tabUnderView = ViewBindings.findChildViewById(rootView, id);
      if (tabUnderView == null) {
        break missingId;
      }

      id = R.id.title;
      EvrorexTextViewHindSemiBold title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      EvrorexTextViewHindRegular txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // rootView is cast a second time here, and the result is the same object that
      // coordinatorLayout already holds, so both constructor arguments refer to one view.
      return new ClipProfileBinding((CoordinatorLayout) rootView, appBar, back, btnScrollToTop,
          coordinatorLayout, createButton, editButton, followButton, followLayout,
          followersCountText, followersLayout, followersText, followingCountText, followingLayout,
          followingText, frameProgressLayout, frameTxtStatusLayout, imgGallery, layoutBack,
          likesCountText, likesText, nickName, nickNameBio, notificationIcon, postButton, postIcon,
          profileImage, profileLayout, profileTabLayout, profileViewPager, shadowView, tabUnderView,
          title, toolbar, toolbarLayout, txtStatus);
    }
    // Example: if app_bar, back and btnScrollToTop are all found but create_button is not, id is
    // left at R.id.create_button, and the message names that resource. IDs after it are not
    // checked at all.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
