/*
 * Binds a notification preference item made of a title, a description and a SwitchCompat under a
 * LinearLayout root. inflate loads notification_preference_item, adds it to parent when asked, and
 * passes it to bind. bind looks up the description, then the switch, then the title, and builds
 * the binding only when all three exist; otherwise it throws and names the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

import androidx.viewbinding.ViewBindings;

public final class NotificationPreferenceItemBinding {
  private final LinearLayout rootView;

  public final EvrorexTextViewHindRegular notfPrefDesc;

  public final SwitchCompat notfPrefSwitch;

  public final EvrorexTextViewHindSemiBold notfPrefTitle;

  private NotificationPreferenceItemBinding(LinearLayout rootView,
      EvrorexTextViewHindRegular notfPrefDesc, SwitchCompat notfPrefSwitch,
      EvrorexTextViewHindSemiBold notfPrefTitle) {
    this.rootView = rootView;
    this.notfPrefDesc = notfPrefDesc;
    this.notfPrefSwitch = notfPrefSwitch;
    this.notfPrefTitle = notfPrefTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NotificationPreferenceItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params; the view is attached further down, so bind
    // receives the item root and not the parent.
    View root = inflater.inflate(R.layout.notification_preference_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search only the descendants of rootView, so a child is never matched against the
   * root's own id, and a root that is not a ViewGroup fails at the first lookup.
   */
  public static NotificationPreferenceItemBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.notf_pref_desc;
      EvrorexTextViewHindRegular notfPrefDesc = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (notfPrefDesc == null) {
        break missingId;
      }

      id = R.id.notf_pref_switch;
      SwitchCompat notfPrefSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (notfPrefSwitch == null) {
        break missingId;
      }

      id = R.id.notf_pref_title;
      EvrorexTextViewHindSemiBold notfPrefTitle = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(rootView, id);
      if (notfPrefTitle == null) {
        break missingId;
      }

      return new NotificationPreferenceItemBinding((LinearLayout) rootView, notfPrefDesc,
          notfPrefSwitch, notfPrefTitle);
    }
    // If only the title is missing, id still holds notf_pref_title, so that is the name reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
