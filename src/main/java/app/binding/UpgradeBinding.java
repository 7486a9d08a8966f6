/*
 * Binds a button, an image and a text view inside a ConstraintLayout-rooted view tree that the
 * caller has already inflated, since only bind is offered. bind finds each view by id and throws
 * naming the first missing one.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexButtonHindMedium;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class UpgradeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EvrorexButtonHindMedium btnUpgrade;

  @NonNull
  public final ImageView imgUpgrade;

  @NonNull
  public final EvrorexTextViewHindRegular textUpgrade;

  private UpgradeBinding(@NonNull ConstraintLayout rootView,
      @NonNull EvrorexButtonHindMedium btnUpgrade, @NonNull ImageView imgUpgrade,
      @NonNull EvrorexTextViewHindRegular textUpgrade) {
    this.rootView = rootView;
    this.btnUpgrade = btnUpgrade;
    this.imgUpgrade = imgUpgrade;
    this.textUpgrade = textUpgrade;
  }

  @NonNull
  public static UpgradeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Each break exits with id holding the failed lookup, so the exception names that view and the
    // rest are skipped.
    missingId: {
      id = R.id.btn_upgrade;
      EvrorexButtonHindMedium btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      id = R.id.img_upgrade;
      ImageView imgUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (imgUpgrade == null) {
        break missingId;
      }

      id = R.id.text_upgrade;
      EvrorexTextViewHindRegular textUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (textUpgrade == null) {
        break missingId;
      }

      // Reached only when all three views were found; a root that is not a ConstraintLayout fails
      // this cast.
      return new UpgradeBinding((ConstraintLayout) rootView, btnUpgrade, imgUpgrade, textUpgrade);
    }
    // The id is shown as package:id/entry; an id missing from the resources throws
    // Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
