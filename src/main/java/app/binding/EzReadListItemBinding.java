/*
 * Holds typed references to the root LinearLayout and six child views of one row inflated from
 * item_ezread_list_content, so callers avoid repeated lookups. inflate builds the row and passes
 * it to bind. bind looks up each child by id in a fixed order and creates the holder only when all
 * six are found. If any child is absent, binding stops with a NullPointerException that carries
 * that id's resource name.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindBold;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class EzReadListItemBinding {
  private final LinearLayout rootView;

  public final EvrorexTextViewHindRegular textPageno;

  public final EvrorexTextViewHindRegular textSubtitle;

  public final EvrorexTextViewHindRegular textTimeRead;

  public final EvrorexTextViewHindBold textTitle;

  /**
   * Typed as plain View, so bind applies no cast and accepts a view of any class under this id.
   */
  public final View topView;

  public final EvrorexTextViewHindRegular viewNameLine;

  private EzReadListItemBinding(LinearLayout rootView, EvrorexTextViewHindRegular textPageno,
      EvrorexTextViewHindRegular textSubtitle, EvrorexTextViewHindRegular textTimeRead,
      EvrorexTextViewHindBold textTitle, View topView, EvrorexTextViewHindRegular viewNameLine) {
    this.rootView = rootView;
    this.textPageno = textPageno;
    this.textSubtitle = textSubtitle;
    this.textTimeRead = textTimeRead;
    this.textTitle = textTitle;
    this.topView = topView;
    this.viewNameLine = viewNameLine;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passing parent lets the inflater give the root layout parameters that suit that parent, while
   * false keeps the inflater from attaching it. Attaching happens only through addView when
   * attachToParent is true, and that case needs a non-null parent. There is no overload without a
   * parent here.
   */
  public static EzReadListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ezread_list_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EzReadListItemBinding bind(View rootView) {
    // Holds the id being looked up, so that after a break out of the labeled block it still names
    // the child that was missing.
    int id;
    missingId: {
      id = R.id.text_pageno;
      // If a view with this id exists but has another class, the cast throws ClassCastException
      // rather than the missing-view error.
      EvrorexTextViewHindRegular textPageno = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (textPageno == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      EvrorexTextViewHindRegular textSubtitle = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.text_time_read;
      EvrorexTextViewHindRegular textTimeRead = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (textTimeRead == null) {
        break missingId;
      }

      id = R.id.text_title;
      EvrorexTextViewHindBold textTitle = (EvrorexTextViewHindBold) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.topView;
      View topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.view_name_line;
      EvrorexTextViewHindRegular viewNameLine = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (viewNameLine == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast fails with ClassCastException if the
      // row's root is not a LinearLayout.
      return new EzReadListItemBinding((LinearLayout) rootView, textPageno, textSubtitle,
          textTimeRead, textTitle, topView, viewNameLine);
    }
    // Example: if text_pageno and text_title are both absent, the first check breaks with id still
    // set to text_pageno, so only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
