/*
 * Binds the views of a dialog layout whose root is a FrameLayout: two buttons, a close image, a
 * layout, a title and a hint text. inflate creates the layout and hands its root to bind. bind
 * requires all six views and throws a NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexButtonHindMedium;
import com.talvarex.evrorex.views.EvrorexTextViewHindBold;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class EzReadPlusDialogBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EvrorexButtonHindMedium btnContEzread;

  @NonNull
  public final EvrorexButtonHindMedium btnContReader;

  @NonNull
  public final ImageView close;

  @NonNull
  public final LinearLayout orLayout;

  @NonNull
  public final EvrorexTextViewHindBold textToolbarTitle;

  @NonNull
  public final EvrorexTextViewHindRegular hintText;

  private EzReadPlusDialogBinding(@NonNull FrameLayout rootView,
      @NonNull EvrorexButtonHindMedium btnContEzread,
      @NonNull EvrorexButtonHindMedium btnContReader, @NonNull ImageView close,
      @NonNull LinearLayout orLayout, @NonNull EvrorexTextViewHindBold textToolbarTitle,
      @NonNull EvrorexTextViewHindRegular hintText) {
    this.rootView = rootView;
    this.btnContEzread = btnContEzread;
    this.btnContReader = btnContReader;
    this.close = close;
    this.orLayout = orLayout;
    this.textToolbarTitle = textToolbarTitle;
    this.hintText = hintText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EzReadPlusDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind expects. parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_ezreadplus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EzReadPlusDialogBinding bind(@NonNull View rootView) {
    // Each required lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // Lookups follow the order of the constructor's parameters. A failure stops at the first
    // missing view, leaving the rest unsearched.
    missingId: {
      id = R.id.btnContEzread;
      EvrorexButtonHindMedium btnContEzread = ViewBindings.findChildViewById(rootView, id);
      if (btnContEzread == null) {
        break missingId;
      }

      id = R.id.btnContReader;
      EvrorexButtonHindMedium btnContReader = ViewBindings.findChildViewById(rootView, id);
      if (btnContReader == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.or_layout;
      LinearLayout orLayout = ViewBindings.findChildViewById(rootView, id);
      if (orLayout == null) {
        break missingId;
      }

      id = R.id.text_toolbar_title;
      EvrorexTextViewHindBold textToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (textToolbarTitle == null) {
        break missingId;
      }

      // The id is textView23 while the field is hintText. A missing view is therefore reported as
      // textView23.
      id = R.id.textView23;
      EvrorexTextViewHindRegular hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      return new EzReadPlusDialogBinding((FrameLayout) rootView, btnContEzread, btnContReader,
          close, orLayout, textToolbarTitle, hintText);
    }
    // The root cast in the return statement is never reached on this path, so a non-FrameLayout
    // root shows up only after all six views are found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
