/*
 * Binds a small filter row whose root is a RelativeLayout holding a radio button and a text view.
 * The root is kept both as rootView and as rootLayout. inflate creates the row and passes its root
 * to bind. bind fails on the first required child it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class MagazineFilterBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, taken by casting the root in bind.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final RadioButton radioBtnMagazine;

  @NonNull
  public final EvrorexTextViewHindRegular txtParental;

  private MagazineFilterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rootLayout, @NonNull RadioButton radioBtnMagazine,
      @NonNull EvrorexTextViewHindRegular txtParental) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.radioBtnMagazine = radioBtnMagazine;
    this.txtParental = txtParental;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MagazineFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filter_mag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MagazineFilterBinding bind(@NonNull View rootView) {
    // Each required lookup sets id first, so a missing view is reported by its resource name.
    int id;
    missingId: {
      // The cast comes before id is assigned, so a root of the wrong type throws
      // ClassCastException before any lookup runs. Every break happens after id is set.
      RelativeLayout rootLayout = (RelativeLayout) rootView;
      id = R.id.radioBtnMagazine;
      RadioButton radioBtnMagazine = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnMagazine == null) {
        break missingId;
      }

      id = R.id.txtParental;
      EvrorexTextViewHindRegular txtParental = ViewBindings.findChildViewById(rootView, id);
      if (txtParental == null) {
        break missingId;
      }

      // Reached only once both children are found, so both fields are non-null.
      return new MagazineFilterBinding((RelativeLayout) rootView, rootLayout, radioBtnMagazine,
          txtParental);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
