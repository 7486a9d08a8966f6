/*
 * Binds one row of a language list, which holds a check icon, a parent layout and a language label
 * inside a LinearLayout root. inflate builds the row from newpaper_language_row and hands it to
 * bind. bind resolves each child by id and stops at the first one that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

import androidx.viewbinding.ViewBindings;

public final class LanguageRowBinding {
  private final LinearLayout rootView;

  public final ImageView checkView;

  public final LinearLayout layParent;

  public final EvrorexTextViewHindSemiBold txtLang;

  private LanguageRowBinding(LinearLayout rootView, ImageView checkView,
      LinearLayout layParent, EvrorexTextViewHindSemiBold txtLang) {
    this.rootView = rootView;
    this.checkView = checkView;
    this.layParent = layParent;
    this.txtLang = txtLang;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static LanguageRowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the row itself rather than the parent, while
    // parent can still supply layout params; the row is added by hand afterwards. Passing true
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.newpaper_language_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LanguageRowBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.check_view;
      ImageView checkView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (checkView == null) {
        break missingId;
      }

      id = R.id.lay_parent;
      LinearLayout layParent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layParent == null) {
        break missingId;
      }

      id = R.id.txtLang;
      EvrorexTextViewHindSemiBold txtLang = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(rootView, id);
      if (txtLang == null) {
        break missingId;
      }

      // The root must be a LinearLayout; layParent is a separate child found by id, not the root.
      return new LanguageRowBinding((LinearLayout) rootView, checkView, layParent, txtLang);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
