/*
 * Binds seven child views of the activity_followlist layout, rooted in a RelativeLayout, to typed
 * fields. inflate builds the tree and passes its root to bind, which looks up each view by id and
 * throws naming the first that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

public final class FollowListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  /**
   * content_layout is bound as a RelativeLayout, like the root, so the layout must keep that type
   * for this id.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final EvrorexTextViewHindSemiBold followText;

  @NonNull
  public final FrameLayout frameProgressLayout;

  @NonNull
  public final RecyclerView listFollow;

  @NonNull
  public final View shadowView;

  /**
   * This is the androidx.appcompat Toolbar, not android.widget.Toolbar. The view under the toolbar
   * id must be the androidx class or a subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  private FollowListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull RelativeLayout contentLayout, @NonNull EvrorexTextViewHindSemiBold followText,
      @NonNull FrameLayout frameProgressLayout, @NonNull RecyclerView listFollow,
      @NonNull View shadowView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.back = back;
    this.contentLayout = contentLayout;
    this.followText = followText;
    this.frameProgressLayout = frameProgressLayout;
    this.listFollow = listFollow;
    this.shadowView = shadowView;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is passed as false so inflate returns the layout root for bind. If attachToParent
   * is true the root is added afterwards, and parent must then be non-null.
   */
  @NonNull
  public static FollowListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_followlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out with id still naming the view searched for, and the lookups after
    // it are skipped.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.content_layout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.follow_text;
      EvrorexTextViewHindSemiBold followText = ViewBindings.findChildViewById(rootView, id);
      if (followText == null) {
        break missingId;
      }

      id = R.id.frameProgressLayout;
      FrameLayout frameProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameProgressLayout == null) {
        break missingId;
      }

      id = R.id.list_follow;
      RecyclerView listFollow = ViewBindings.findChildViewById(rootView, id);
      if (listFollow == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast fails if the root is not a
      // RelativeLayout.
      return new FollowListBinding((RelativeLayout) rootView, back, contentLayout, followText,
          frameProgressLayout, listFollow, shadowView, toolbar);
    }
    // Converts the id to package:id/entry for the message; an unknown id throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
