/*
 * Binds the views of a clip listing layout whose root is a RelativeLayout. The layout is either
 * inflated through inflate or supplied to bind directly. bind requires every child it looks up and
 * fails on the first one absent. The root itself is exposed twice: through getRoot and through
 * feedsLayoutRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindMedium;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class ClipListingFragmentBinding {
  /**
   * Returned by getRoot; the same object as feedsLayoutRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnScrollToTop;

  @NonNull
  public final EvrorexTextViewHindRegular clipUndelete;

  @NonNull
  public final RelativeLayout feedsLayoutRoot;

  @NonNull
  public final EvrorexTextViewHindMedium createProfileButton;

  @NonNull
  public final EvrorexTextViewHindMedium emptyText;

  @NonNull
  public final RelativeLayout feedsListLayout;

  @NonNull
  public final ProgressBar feedsListProgress;

  @NonNull
  public final LinearLayout noFollowClipsFound;

  @NonNull
  public final RelativeLayout postButton;

  @NonNull
  public final ImageView profileImageEmpty;

  @NonNull
  public final NestedScrollView profileNotCreated;

  @NonNull
  public final RecyclerView recyclerviewFeeds;

  @NonNull
  public final EvrorexTextViewHindRegular txtStatus;

  private ClipListingFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnScrollToTop, @NonNull EvrorexTextViewHindRegular clipUndelete,
      @NonNull RelativeLayout feedsLayoutRoot,
      @NonNull EvrorexTextViewHindMedium createProfileButton,
      @NonNull EvrorexTextViewHindMedium emptyText, @NonNull RelativeLayout feedsListLayout,
      @NonNull ProgressBar feedsListProgress, @NonNull LinearLayout noFollowClipsFound,
      @NonNull RelativeLayout postButton, @NonNull ImageView profileImageEmpty,
      @NonNull NestedScrollView profileNotCreated, @NonNull RecyclerView recyclerviewFeeds,
      @NonNull EvrorexTextViewHindRegular txtStatus) {
    this.rootView = rootView;
    this.btnScrollToTop = btnScrollToTop;
    this.clipUndelete = clipUndelete;
    this.feedsLayoutRoot = feedsLayoutRoot;
    this.createProfileButton = createProfileButton;
    this.emptyText = emptyText;
    this.feedsListLayout = feedsListLayout;
    this.feedsListProgress = feedsListProgress;
    this.noFollowClipsFound = noFollowClipsFound;
    this.postButton = postButton;
    this.profileImageEmpty = profileImageEmpty;
    this.profileNotCreated = profileNotCreated;
    this.recyclerviewFeeds = recyclerviewFeeds;
    this.txtStatus = txtStatus;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot set to false so the inflater returns the layout's own root, not the
   * parent. The parent still supplies layout parameters. The root is then added by hand when
   * asked. When attachToParent is true, parent must be non-null or addView throws a
   * NullPointerException. The resulting root always goes through bind.
   */
  @NonNull
  public static ClipListingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.clip_listing_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Twelve lookups are made, all required, so each public field is non-null on return. The first
   * view not found ends the block, and the views after it are not searched.
   */
  @NonNull
  public static ClipListingFragmentBinding bind(@NonNull View rootView) {
    // Each required lookup sets id first, so a missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btnScrollToTop;
      Button btnScrollToTop = ViewBindings.findChildViewById(rootView, id);
      if (btnScrollToTop == null) {
        break missingId;
      }

      id = R.id.clipUndelete;
      EvrorexTextViewHindRegular clipUndelete = ViewBindings.findChildViewById(rootView, id);
      if (clipUndelete == null) {
        break missingId;
      }

      // The root is taken by cast because ViewBindings.findChildViewById skips the view it is
      // given. A root that is not a RelativeLayout throws ClassCastException here, after the first
      // two lookups.
      RelativeLayout feedsLayoutRoot = (RelativeLayout) rootView;

      id = R.id.create_profile_button;
      EvrorexTextViewHindMedium createProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (createProfileButton == null) {
        break missingId;
      }

      // The id is empty_txt while the field is emptyText. A failure here therefore reports
      // empty_txt.
      id = R.id.empty_txt;
      EvrorexTextViewHindMedium emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.feedsListLayout;
      RelativeLayout feedsListLayout = ViewBindings.findChildViewById(rootView, id);
      if (feedsListLayout == null) {
        break missingId;
      }

      id = R.id.feedsListProgress;
      ProgressBar feedsListProgress = ViewBindings.findChildViewById(rootView, id);
      if (feedsListProgress == null) {
        break missingId;
      }

      id = R.id.noFollowClipsFound;
      LinearLayout noFollowClipsFound = ViewBindings.findChildViewById(rootView, id);
      if (noFollowClipsFound == null) {
        break missingId;
      }

      id = R.id.post_button;
      RelativeLayout postButton = ViewBindings.findChildViewById(rootView, id);
      if (postButton == null) {
        break missingId;
      }

      id = R.id.profile_image_empty;
      ImageView profileImageEmpty = ViewBindings.findChildViewById(rootView, id);
      if (profileImageEmpty == null) {
        break missingId;
      }

      id = R.id.profile_not_created;
      NestedScrollView profileNotCreated = ViewBindings.findChildViewById(rootView, id);
      if (profileNotCreated == null) {
        break missingId;
      }

      id = R.id.recyclerviewFeeds;
      RecyclerView recyclerviewFeeds = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewFeeds == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      EvrorexTextViewHindRegular txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      return new ClipListingFragmentBinding((RelativeLayout) rootView, btnScrollToTop, clipUndelete,
          feedsLayoutRoot, createProfileButton, emptyText, feedsListLayout, feedsListProgress,
          noFollowClipsFound, postButton, profileImageEmpty, profileNotCreated, recyclerviewFeeds,
          txtStatus);
    }
    // For example, if everything up to recyclerviewFeeds is present but txtStatus is missing, id
    // holds R.id.txtStatus at the break. The message then ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
