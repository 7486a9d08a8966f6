/*
 * Binds one language row: its LinearLayout root, the selected_tick image, which may be absent, and
 * the required txtLang label. inflate passes the new row to bind, which throws a
 * NullPointerException only when txtLang is missing.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

public final class LanguageItemBinding {
  private final LinearLayout rootView;

  public final LinearLayout container;

  public final ImageView selectedTick;

  public final EvrorexTextViewHindSemiBold txtLang;

  private LanguageItemBinding(LinearLayout rootView, LinearLayout container, ImageView selectedTick,
      EvrorexTextViewHindSemiBold txtLang) {
    this.rootView = rootView;
    this.container = container;
    this.selectedTick = selectedTick;
    this.txtLang = txtLang;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static LanguageItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.language_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LanguageItemBinding bind(View rootView) {
    // container is the root itself, so container and getRoot return the same view. This cast runs
    // before any lookup, so a root of another class fails before any child is checked.
    LinearLayout container = (LinearLayout) rootView;

    int id;
    missingId: {
      // selected_tick is optional and may be null
      ImageView selectedTick = (ImageView) ViewBindings.findChildViewById(rootView, R.id.selected_tick);

      // txtLang is the only checked lookup, so the exception can only ever name this id.
      id = R.id.txtLang;
      EvrorexTextViewHindSemiBold txtLang = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(rootView, id);
      if (txtLang == null) {
        break missingId;
      }

      // selectedTick may be null here; callers must check it before use.
      return new LanguageItemBinding((LinearLayout) rootView, container, selectedTick, txtLang);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
