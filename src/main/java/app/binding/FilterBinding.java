/*
 * Binds nine child views of the activity_filter_new layout, whose root is a CoordinatorLayout, to
 * typed fields. inflate creates the tree and hands its root to bind. bind finds each view by id in
 * a fixed order and throws naming the first one absent, so a constructed binding never holds a
 * null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class FilterBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * btnReset is typed Button while btnSave is only TextView. The btnSave id may therefore hold any
   * TextView, Button included, but btnReset needs a Button or a subclass.
   */
  @NonNull
  public final Button btnReset;

  @NonNull
  public final TextView btnSave;

  /**
   * contentLayout must be a FrameLayout here, while the same field in FollowListBinding is a
   * RelativeLayout, so the two layouts' content_layout views are not interchangeable.
   */
  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgFilter;

  @NonNull
  public final LinearLayout layoutLang;

  @NonNull
  public final LinearLayout layoutMagazines;

  @NonNull
  public final LinearLayout layoutParentalControl;

  @NonNull
  public final EvrorexTextViewHindRegular txtMagNews;

  private FilterBinding(@NonNull CoordinatorLayout rootView, @NonNull Button btnReset,
      @NonNull TextView btnSave, @NonNull FrameLayout contentLayout, @NonNull ImageView imgClose,
      @NonNull ImageView imgFilter, @NonNull LinearLayout layoutLang,
      @NonNull LinearLayout layoutMagazines, @NonNull LinearLayout layoutParentalControl,
      @NonNull EvrorexTextViewHindRegular txtMagNews) {
    this.rootView = rootView;
    this.btnReset = btnReset;
    this.btnSave = btnSave;
    this.contentLayout = contentLayout;
    this.imgClose = imgClose;
    this.imgFilter = imgFilter;
    this.layoutLang = layoutLang;
    this.layoutMagazines = layoutMagazines;
    this.layoutParentalControl = layoutParentalControl;
    this.txtMagNews = txtMagNews;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * inflate returns the layout root because attachToRoot is false. When attachToParent is true the
   * root is added to parent afterwards, which needs a non-null parent.
   */
  @NonNull
  public static FilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_filter_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Breaking from this labelled block carries id, the last id tried, to the error path. With
    // btnReset and txtMagNews both absent, btnReset is reported because it is checked first.
    missingId: {
      id = R.id.btnReset;
      // findChildViewById returns null for an id not found below rootView. A view of another class
      // under the id instead fails with ClassCastException at the assignment.
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.content_layout;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.imgFilter;
      ImageView imgFilter = ViewBindings.findChildViewById(rootView, id);
      if (imgFilter == null) {
        break missingId;
      }

      id = R.id.layoutLang;
      LinearLayout layoutLang = ViewBindings.findChildViewById(rootView, id);
      if (layoutLang == null) {
        break missingId;
      }

      id = R.id.layoutMagazines;
      LinearLayout layoutMagazines = ViewBindings.findChildViewById(rootView, id);
      if (layoutMagazines == null) {
        break missingId;
      }

      id = R.id.layoutParentalControl;
      LinearLayout layoutParentalControl = ViewBindings.findChildViewById(rootView, id);
      if (layoutParentalControl == null) {
        break missingId;
      }

      id = R.id.txtMagNews;
      EvrorexTextViewHindRegular txtMagNews = ViewBindings.findChildViewById(rootView, id);
      if (txtMagNews == null) {
        break missingId;
      }

      // Runs only when every lookup found its view; the cast rejects any root that is not a
      // CoordinatorLayout.
      return new FilterBinding((CoordinatorLayout) rootView, btnReset, btnSave, contentLayout,
          imgClose, imgFilter, layoutLang, layoutMagazines, layoutParentalControl, txtMagNews);
    }
    // The id becomes a resource name of the form package:id/entry. An id the resources do not know
    // throws Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
