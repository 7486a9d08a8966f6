/*
 * Binds one follow-suggestion row whose root is a RelativeLayout: a button, a profile image and a
 * username text, all required. The root is exposed both by getRoot and as itemLayout. inflate
 * creates the row and passes its root to bind. bind throws a NullPointerException naming the first
 * view it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexButtonHindMedium;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class FollowSuggestionItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EvrorexButtonHindMedium followButton;

  @NonNull
  public final ImageView followProfilePic;

  @NonNull
  public final EvrorexTextViewHindRegular followUsername;

  /**
   * Not found by id: bind casts the root into this field, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout itemLayout;

  private FollowSuggestionItemBinding(@NonNull RelativeLayout rootView,
      @NonNull EvrorexButtonHindMedium followButton, @NonNull ImageView followProfilePic,
      @NonNull EvrorexTextViewHindRegular followUsername,
      @NonNull RelativeLayout itemLayout) {
    this.rootView = rootView;
    this.followButton = followButton;
    this.followProfilePic = followProfilePic;
    this.followUsername = followUsername;
    this.itemLayout = itemLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowSuggestionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the row root itself. parent must be non-null when attachToParent
    // is true, or addView throws.
    View root = inflater.inflate(R.layout.follow_suggestion_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowSuggestionItemBinding bind(@NonNull View rootView) {
    // Each required lookup sets id first, so a missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.follow_button;
      EvrorexButtonHindMedium followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.follow_profile_pic;
      ImageView followProfilePic = ViewBindings.findChildViewById(rootView, id);
      if (followProfilePic == null) {
        break missingId;
      }

      id = R.id.follow_username;
      EvrorexTextViewHindRegular followUsername = ViewBindings.findChildViewById(rootView, id);
      if (followUsername == null) {
        break missingId;
      }

      // Placed after the three lookups, so a root of the wrong type throws ClassCastException only
      // once all three children were found.
      RelativeLayout itemLayout = (RelativeLayout) rootView;

      return new FollowSuggestionItemBinding((RelativeLayout) rootView, followButton,
          followProfilePic, followUsername, itemLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
