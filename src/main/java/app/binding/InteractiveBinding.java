/*
 * Binds three views inside an already-inflated view tree rooted in a LinearLayout. With no inflate
 * method, the caller must supply that tree. bind either returns a binding with all three views
 * found or throws naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexButtonHindSemiBold;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

public final class InteractiveBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EvrorexButtonHindSemiBold interactiveButton;

  @NonNull
  public final ImageView interactiveImage;

  @NonNull
  public final EvrorexTextViewHindSemiBold interactiveText;

  private InteractiveBinding(@NonNull LinearLayout rootView,
      @NonNull EvrorexButtonHindSemiBold interactiveButton,
      @NonNull ImageView interactiveImage,
      @NonNull EvrorexTextViewHindSemiBold interactiveText) {
    this.rootView = rootView;
    this.interactiveButton = interactiveButton;
    this.interactiveImage = interactiveImage;
    this.interactiveText = interactiveText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InteractiveBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Lookups run button, image, text. A break leaves id set to the failing one, so only that id
    // is reported.
    missingId: {
      id = R.id.interactive_button;
      EvrorexButtonHindSemiBold interactiveButton = ViewBindings.findChildViewById(rootView, id);
      if (interactiveButton == null) {
        break missingId;
      }

      id = R.id.interactive_image;
      ImageView interactiveImage = ViewBindings.findChildViewById(rootView, id);
      if (interactiveImage == null) {
        break missingId;
      }

      id = R.id.interactive_text;
      EvrorexTextViewHindSemiBold interactiveText = ViewBindings.findChildViewById(rootView, id);
      if (interactiveText == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException unless the passed view is a LinearLayout.
      return new InteractiveBinding((LinearLayout) rootView, interactiveButton, interactiveImage,
          interactiveText);
    }
    // getResourceName gives the id as package:id/entry for the message, and throws
    // Resources.NotFoundException for an id it does not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
