/*
 * Binds the clip posting screen, whose CoordinatorLayout root holds views named for the toolbar,
 * the selected clip, the description, hashtags, post type, privacy, progress and the post and save
 * buttons. inflate loads activity_post_clip and hands it to bind. bind resolves twenty-one child
 * views in order, and on the way it turns the included select_privacy view into a nested
 * ClipActionsBinding. It throws for the first id it cannot find, so a finished binding has every
 * field non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.socialtag.SocialEditText;
import com.talvarex.evrorex.views.EvrorexTextViewHindMedium;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

import androidx.viewbinding.ViewBindings;

public final class PostClipBinding {
  /**
   * The same CoordinatorLayout that was passed to bind, and the one getRoot returns.
   */
  private final CoordinatorLayout rootView;

  /**
   * Typed as EvrorexTextViewHindRegular despite the btn prefix. The cast in bind throws
   * ClassCastException if the layout's view is not that type.
   */
  public final EvrorexTextViewHindRegular btnHashTag;

  public final Button btnPostClip;

  public final Button btnSaveToClips;

  public final LinearLayout contentLayout;

  /**
   * Declared as a SocialEditText, so the cast in bind throws ClassCastException if the layout
   * declares a plain EditText.
   */
  public final SocialEditText edtDescription;

  public final FrameLayout frameProgressLayout;

  public final ImageView imgBack;

  public final ImageView imgSelectedClip;

  public final ImageView imgShareClip;

  public final LinearLayout layoutSelection;

  public final LinearLayout postLayout;

  public final EvrorexTextViewHindRegular postType;

  public final ImageView postTypeImage;

  public final LinearLayout postTypeLayout;

  public final ImageView profilePic;

  public final RecyclerView recyclerViewHashTags;

  /**
   * This is not a view but a nested binding, built by ClipActionsBinding.bind from the view whose
   * id is select_privacy.
   */
  public final ClipActionsBinding selectPrivacy;

  /**
   * Kept as a plain View, so the layout may use any view type for shadow_view.
   */
  public final View shadowView;

  public final EvrorexTextViewHindSemiBold toolbarTitle;

  public final EvrorexTextViewHindRegular txtProgress;

  public final EvrorexTextViewHindMedium username;

  /**
   * The constructor is private, so instances come only from bind, which passes it only non-null
   * arguments.
   */
  private PostClipBinding(CoordinatorLayout rootView,
      EvrorexTextViewHindRegular btnHashTag, Button btnPostClip,
      Button btnSaveToClips, LinearLayout contentLayout,
      SocialEditText edtDescription, FrameLayout frameProgressLayout,
      ImageView imgBack, ImageView imgSelectedClip,
      ImageView imgShareClip, LinearLayout layoutSelection,
      LinearLayout postLayout, EvrorexTextViewHindRegular postType,
      ImageView postTypeImage, LinearLayout postTypeLayout,
      ImageView profilePic, RecyclerView recyclerViewHashTags,
      ClipActionsBinding selectPrivacy, View shadowView,
      EvrorexTextViewHindSemiBold toolbarTitle,
      EvrorexTextViewHindRegular txtProgress, EvrorexTextViewHindMedium username) {
    this.rootView = rootView;
    this.btnHashTag = btnHashTag;
    this.btnPostClip = btnPostClip;
    this.btnSaveToClips = btnSaveToClips;
    this.contentLayout = contentLayout;
    this.edtDescription = edtDescription;
    this.frameProgressLayout = frameProgressLayout;
    this.imgBack = imgBack;
    this.imgSelectedClip = imgSelectedClip;
    this.imgShareClip = imgShareClip;
    this.layoutSelection = layoutSelection;
    this.postLayout = postLayout;
    this.postType = postType;
    this.postTypeImage = postTypeImage;
    this.postTypeLayout = postTypeLayout;
    this.profilePic = profilePic;
    this.recyclerViewHashTags = recyclerViewHashTags;
    this.selectPrivacy = selectPrivacy;
    this.shadowView = shadowView;
    this.toolbarTitle = toolbarTitle;
    this.txtProgress = txtProgress;
    this.username = username;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout attributes are not applied and addView is never
   * called.
   */
  public static PostClipBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PostClipBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Because attachToParent false is passed to the inflater, this returns the layout's own root;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_post_clip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Views are found by resource id among the descendants of rootView. The id names differ in style
   * from the fields: for example, post_layout becomes postLayout and select_privacy becomes
   * selectPrivacy.
   */
  public static PostClipBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.btnHashTag;
      EvrorexTextViewHindRegular btnHashTag = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (btnHashTag == null) {
        break missingId;
      }

      id = R.id.btnPostClip;
      Button btnPostClip = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnPostClip == null) {
        break missingId;
      }

      id = R.id.btnSaveToClips;
      Button btnSaveToClips = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSaveToClips == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.edtDescription;
      SocialEditText edtDescription = (SocialEditText) ViewBindings.findChildViewById(rootView, id);
      if (edtDescription == null) {
        break missingId;
      }

      id = R.id.frameProgressLayout;
      FrameLayout frameProgressLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameProgressLayout == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.imgSelectedClip;
      ImageView imgSelectedClip = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgSelectedClip == null) {
        break missingId;
      }

      id = R.id.imgShareClip;
      ImageView imgShareClip = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgShareClip == null) {
        break missingId;
      }

      id = R.id.layoutSelection;
      LinearLayout layoutSelection = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSelection == null) {
        break missingId;
      }

      id = R.id.post_layout;
      LinearLayout postLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (postLayout == null) {
        break missingId;
      }

      id = R.id.post_type;
      EvrorexTextViewHindRegular postType = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (postType == null) {
        break missingId;
      }

      id = R.id.post_type_image;
      ImageView postTypeImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (postTypeImage == null) {
        break missingId;
      }

      id = R.id.post_type_layout;
      LinearLayout postTypeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (postTypeLayout == null) {
        break missingId;
      }

      id = R.id.profile_pic;
      ImageView profilePic = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (profilePic == null) {
        break missingId;
      }

      // This view is required like the rest, so a layout without the hashtag list fails here
      // rather than when the list is first used.
      id = R.id.recyclerViewHashTags;
      RecyclerView recyclerViewHashTags = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewHashTags == null) {
        break missingId;
      }

      id = R.id.select_privacy;
      // Fetched without a cast; its type is left for ClipActionsBinding.bind to deal with.
      View selectPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (selectPrivacy == null) {
        break missingId;
      }
      // This runs before shadow_view and the later views are checked, so an exception from the
      // nested bind propagates without those views ever being looked up.
      ClipActionsBinding selectPrivacyBinding = ClipActionsBinding.bind(selectPrivacy);

      id = R.id.shadow_view;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      EvrorexTextViewHindSemiBold toolbarTitle = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.txtProgress;
      EvrorexTextViewHindRegular txtProgress = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (txtProgress == null) {
        break missingId;
      }

      // This is the last required view; once it is found, only the constructor call remains.
      id = R.id.username;
      EvrorexTextViewHindMedium username = (EvrorexTextViewHindMedium) ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The binding stores selectPrivacyBinding rather than the raw select_privacy view, and the
      // root is cast to CoordinatorLayout only here, after every child has been found.
      return new PostClipBinding((CoordinatorLayout) rootView, btnHashTag, btnPostClip,
          btnSaveToClips, contentLayout, edtDescription, frameProgressLayout, imgBack,
          imgSelectedClip, imgShareClip, layoutSelection, postLayout, postType, postTypeImage,
          postTypeLayout, profilePic, recyclerViewHashTags, selectPrivacyBinding, shadowView,
          toolbarTitle, txtProgress, username);
    }
    // For example, if username alone is missing, all twenty earlier lookups succeed and the
    // message names the username resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
