/*
 * Binds nine child views of the activity_ezread_plus_contents layout to typed fields. Both inflate
 * forms end in bind, which finds each view by id and builds the binding, or throws naming the
 * first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindBold;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

public final class EzreadPlusContentsBinding {
  /**
   * The layout root, cast in bind to ConstraintLayout and returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view type under the divider id satisfies bind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final LinearLayout layoutTop;

  @NonNull
  public final RecyclerView recyclerArticles;

  @NonNull
  public final EvrorexTextViewHindRegular textDate;

  @NonNull
  public final EvrorexTextViewHindSemiBold textInfo;

  @NonNull
  public final EvrorexTextViewHindBold textTitle;

  @NonNull
  public final EvrorexTextViewHindBold textToolbarTitle;

  private EzreadPlusContentsBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView imgClose, @NonNull LinearLayout layoutTitle,
      @NonNull LinearLayout layoutTop, @NonNull RecyclerView recyclerArticles,
      @NonNull EvrorexTextViewHindRegular textDate, @NonNull EvrorexTextViewHindSemiBold textInfo,
      @NonNull EvrorexTextViewHindBold textTitle,
      @NonNull EvrorexTextViewHindBold textToolbarTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.imgClose = imgClose;
    this.layoutTitle = layoutTitle;
    this.layoutTop = layoutTop;
    this.recyclerArticles = recyclerArticles;
    this.textDate = textDate;
    this.textInfo = textInfo;
    this.textTitle = textTitle;
    this.textToolbarTitle = textToolbarTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is not attached and its own layout_ attributes get
   * no parent to apply to. The caller places it, for example through getRoot.
   */
  @NonNull
  public static EzreadPlusContentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EzreadPlusContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so inflate returns the layout root rather than parent.
    // Attachment, when requested, happens on the next line, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_ezread_plus_contents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EzreadPlusContentsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Each break leaves this block with id set to the lookup that failed, so the message below
    // names exactly that view. Views checked later are not looked up at all.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.layout_title;
      LinearLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.layout_top;
      LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.recycler_articles;
      // The RecyclerView is only found here; its adapter and layout manager are left for the
      // caller to set.
      RecyclerView recyclerArticles = ViewBindings.findChildViewById(rootView, id);
      if (recyclerArticles == null) {
        break missingId;
      }

      id = R.id.text_date;
      EvrorexTextViewHindRegular textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_info;
      // Unlike the title fields, text_info is bound as the semi-bold text view, so the view under
      // that id must be EvrorexTextViewHindSemiBold or a subclass.
      EvrorexTextViewHindSemiBold textInfo = ViewBindings.findChildViewById(rootView, id);
      if (textInfo == null) {
        break missingId;
      }

      id = R.id.text_title;
      EvrorexTextViewHindBold textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.text_toolbar_title;
      EvrorexTextViewHindBold textToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (textToolbarTitle == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. A root that is not a ConstraintLayout fails
      // this cast with ClassCastException.
      return new EzreadPlusContentsBinding((ConstraintLayout) rootView, divider, imgClose,
          layoutTitle, layoutTop, recyclerArticles, textDate, textInfo, textTitle,
          textToolbarTitle);
    }
    // getResourceName turns the id into package:id/entry form for the message, and throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout missing any bound id thus fails at bind time with a NullPointerException naming the
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
