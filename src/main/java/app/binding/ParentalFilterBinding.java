/*
 * Binds a parental filter row whose root is a LinearLayout. bind requires seven children: an
 * image, a layout for the age rating, a parent layout, a radio button, two text views and a
 * separator view. inflate creates the layout and passes its root to bind. A missing child stops
 * binding with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindBold;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class ParentalFilterBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgParental;

  @NonNull
  public final LinearLayout layoutAgeRating;

  @NonNull
  public final RelativeLayout layoutParent;

  @NonNull
  public final RadioButton radioBtnAge;

  @NonNull
  public final EvrorexTextViewHindBold txtAge;

  @NonNull
  public final EvrorexTextViewHindRegular txtParental;

  /**
   * Typed as plain View, so any kind of view with the view_line id satisfies the lookup.
   */
  @NonNull
  public final View viewLine;

  private ParentalFilterBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgParental,
      @NonNull LinearLayout layoutAgeRating, @NonNull RelativeLayout layoutParent,
      @NonNull RadioButton radioBtnAge, @NonNull EvrorexTextViewHindBold txtAge,
      @NonNull EvrorexTextViewHindRegular txtParental, @NonNull View viewLine) {
    this.rootView = rootView;
    this.imgParental = imgParental;
    this.layoutAgeRating = layoutAgeRating;
    this.layoutParent = layoutParent;
    this.radioBtnAge = radioBtnAge;
    this.txtAge = txtAge;
    this.txtParental = txtParental;
    this.viewLine = viewLine;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentalFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the LinearLayout root is what bind receives. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.filter_parental, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Seven lookups run in the constructor's order, each setting id first. The root cast happens
   * only in the return, after all seven are found.
   */
  @NonNull
  public static ParentalFilterBinding bind(@NonNull View rootView) {
    // Each required lookup sets id first, so a missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.imgParental;
      ImageView imgParental = ViewBindings.findChildViewById(rootView, id);
      if (imgParental == null) {
        break missingId;
      }

      id = R.id.layoutAgeRating;
      LinearLayout layoutAgeRating = ViewBindings.findChildViewById(rootView, id);
      if (layoutAgeRating == null) {
        break missingId;
      }

      id = R.id.layoutParent;
      RelativeLayout layoutParent = ViewBindings.findChildViewById(rootView, id);
      if (layoutParent == null) {
        break missingId;
      }

      id = R.id.radioBtnAge;
      RadioButton radioBtnAge = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnAge == null) {
        break missingId;
      }

      id = R.id.txtAge;
      EvrorexTextViewHindBold txtAge = ViewBindings.findChildViewById(rootView, id);
      if (txtAge == null) {
        break missingId;
      }

      id = R.id.txtParental;
      EvrorexTextViewHindRegular txtParental = ViewBindings.findChildViewById(rootView, id);
      if (txtParental == null) {
        break missingId;
      }

      // The id is view_line while the field is viewLine. A failure here reports view_line.
      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      return new ParentalFilterBinding((LinearLayout) rootView, imgParental, layoutAgeRating,
          layoutParent, radioBtnAge, txtAge, txtParental, viewLine);
    }
    // For example, with imgParental and layoutAgeRating present but layoutParent missing, id holds
    // R.id.layoutParent at the break. The message then names layoutParent, and the last four
    // lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
