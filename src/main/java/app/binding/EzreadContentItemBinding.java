/*
 * Gives typed access to the views of the item_ezread_content layout. inflate builds the tree from
 * that layout and passes its root to bind. bind looks up ten children by id and either builds the
 * binding or throws on the first one absent. Because the constructor is private, every instance
 * has all its fields non-null.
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
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindBold;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class EzreadContentItemBinding {
  /**
   * Set from the view passed to bind after a cast to ConstraintLayout, so a root of another type
   * fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgThumb;

  @NonNull
  public final LinearLayout layoutTime;

  @NonNull
  public final EvrorexTextViewHindRegular textDate;

  @NonNull
  public final EvrorexTextViewHindRegular textMagname;

  @NonNull
  public final EvrorexTextViewHindRegular textPgNo;

  @NonNull
  public final EvrorexTextViewHindRegular textSubtitle;

  @NonNull
  public final EvrorexTextViewHindRegular textTimeRead;

  @NonNull
  public final EvrorexTextViewHindBold textTitle;

  /**
   * viewDateLine and viewNameLine are bound as EvrorexTextViewHindRegular, so the views under
   * those ids must be that text view type or a subclass.
   */
  @NonNull
  public final EvrorexTextViewHindRegular viewDateLine;

  @NonNull
  public final EvrorexTextViewHindRegular viewNameLine;

  private EzreadContentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgThumb, @NonNull LinearLayout layoutTime,
      @NonNull EvrorexTextViewHindRegular textDate, @NonNull EvrorexTextViewHindRegular textMagname,
      @NonNull EvrorexTextViewHindRegular textPgNo,
      @NonNull EvrorexTextViewHindRegular textSubtitle,
      @NonNull EvrorexTextViewHindRegular textTimeRead, @NonNull EvrorexTextViewHindBold textTitle,
      @NonNull EvrorexTextViewHindRegular viewDateLine,
      @NonNull EvrorexTextViewHindRegular viewNameLine) {
    this.rootView = rootView;
    this.imgThumb = imgThumb;
    this.layoutTime = layoutTime;
    this.textDate = textDate;
    this.textMagname = textMagname;
    this.textPgNo = textPgNo;
    this.textSubtitle = textSubtitle;
    this.textTimeRead = textTimeRead;
    this.textTitle = textTitle;
    this.viewDateLine = viewDateLine;
    this.viewNameLine = viewNameLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with attachToRoot false so that the returned view is the layout root,
   * not parent, and bind can cast and search it. A non-null parent still supplies the root's
   * layout parameters. When attachToParent is true the root is added by hand, so parent must then
   * be non-null.
   */
  @NonNull
  public static EzreadContentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ezread_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EzreadContentItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labelled block to the error path below, with id still
    // holding the id being searched. Lookups run in field order, so if text_date and text_title
    // are both missing, only text_date is reported.
    missingId: {
      id = R.id.img_thumb;
      // findChildViewById returns null when nothing below rootView has the id. A view of the wrong
      // type under the id instead fails with ClassCastException at this assignment.
      ImageView imgThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgThumb == null) {
        break missingId;
      }

      id = R.id.layout_time;
      LinearLayout layoutTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutTime == null) {
        break missingId;
      }

      id = R.id.text_date;
      EvrorexTextViewHindRegular textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_magname;
      EvrorexTextViewHindRegular textMagname = ViewBindings.findChildViewById(rootView, id);
      if (textMagname == null) {
        break missingId;
      }

      id = R.id.textPgNo;
      EvrorexTextViewHindRegular textPgNo = ViewBindings.findChildViewById(rootView, id);
      if (textPgNo == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      EvrorexTextViewHindRegular textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.text_time_read;
      EvrorexTextViewHindRegular textTimeRead = ViewBindings.findChildViewById(rootView, id);
      if (textTimeRead == null) {
        break missingId;
      }

      id = R.id.text_title;
      // text_title is the one view here bound as the bold variant, so that id must hold an
      // EvrorexTextViewHindBold or a subclass.
      EvrorexTextViewHindBold textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.view_date_line;
      EvrorexTextViewHindRegular viewDateLine = ViewBindings.findChildViewById(rootView, id);
      if (viewDateLine == null) {
        break missingId;
      }

      id = R.id.view_name_line;
      EvrorexTextViewHindRegular viewNameLine = ViewBindings.findChildViewById(rootView, id);
      if (viewNameLine == null) {
        break missingId;
      }

      return new EzreadContentItemBinding((ConstraintLayout) rootView, imgThumb, layoutTime,
          textDate, textMagname, textPgNo, textSubtitle, textTimeRead, textTitle, viewDateLine,
          viewNameLine);
    }
    // Resolves the numeric id to its resource name, of the form package:id/entry, for a readable
    // message. An id unknown to these resources throws Resources.NotFoundException here.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lost or renamed any of these ids therefore fails at bind time with the view's
    // name, not later on the field's first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
