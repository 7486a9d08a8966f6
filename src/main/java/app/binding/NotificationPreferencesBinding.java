/*
 * Binds the notification preferences screen, whose CoordinatorLayout root holds a toolbar with a
 * back control and a title, a scrolling content area with four RecyclerViews, a progress bar and a
 * no-internet text. The one-argument inflate delegates to the three-argument form with no parent.
 * That form inflates activity_notification_preferences and always sends the result through bind.
 * bind resolves thirteen child views in a fixed order and either returns a fully populated binding
 * or throws for the first absent id, so code that holds a binding can use every field without null
 * checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

import androidx.viewbinding.ViewBindings;

public final class NotificationPreferencesBinding {
  private final CoordinatorLayout rootView;

  public final ImageView back;

  public final LinearLayout layoutBack;

  public final LinearLayout layoutContent;

  public final LinearLayout layoutEmailPreferences;

  public final ProgressBar ntfyPrefProgress;

  public final NestedScrollView parentScrollView;

  public final RecyclerView recyclerViewEmailPref;

  public final RecyclerView recyclerViewNotfnPref;

  /**
   * Looked up by the id recyclerViewSMSPref; the field name differs from the id only in case.
   */
  public final RecyclerView recyclerViewSmsPref;

  /**
   * Unlike the other three lists, this name has no View in it; it matches the id
   * recyclerWhatsappPref.
   */
  public final RecyclerView recyclerWhatsappPref;

  public final LinearLayout toolbarLayout;

  public final EvrorexTextViewHindRegular txtNoInternet;

  public final EvrorexTextViewHindSemiBold txtTitle;

  private NotificationPreferencesBinding(CoordinatorLayout rootView,
      ImageView back, LinearLayout layoutBack,
      LinearLayout layoutContent, LinearLayout layoutEmailPreferences,
      ProgressBar ntfyPrefProgress, NestedScrollView parentScrollView,
      RecyclerView recyclerViewEmailPref, RecyclerView recyclerViewNotfnPref,
      RecyclerView recyclerViewSmsPref, RecyclerView recyclerWhatsappPref,
      LinearLayout toolbarLayout, EvrorexTextViewHindRegular txtNoInternet,
      EvrorexTextViewHindSemiBold txtTitle) {
    this.rootView = rootView;
    this.back = back;
    this.layoutBack = layoutBack;
    this.layoutContent = layoutContent;
    this.layoutEmailPreferences = layoutEmailPreferences;
    this.ntfyPrefProgress = ntfyPrefProgress;
    this.parentScrollView = parentScrollView;
    this.recyclerViewEmailPref = recyclerViewEmailPref;
    this.recyclerViewNotfnPref = recyclerViewNotfnPref;
    this.recyclerViewSmsPref = recyclerViewSmsPref;
    this.recyclerWhatsappPref = recyclerWhatsappPref;
    this.toolbarLayout = toolbarLayout;
    this.txtNoInternet = txtNoInternet;
    this.txtTitle = txtTitle;
  }

  /**
   * Returns the same CoordinatorLayout that was passed to bind; this is the view to attach to a
   * window or a parent.
   */
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent and attachToParent false, the inflater has no container from which to build
   * the root's layout params, so those layout attributes are not applied, and addView is never
   * reached.
   */
  public static NotificationPreferencesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NotificationPreferencesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false makes the inflater return the inflated root, which
    // bind needs, rather than parent. Calling this with attachToParent true and a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.activity_notification_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups stop at the first null, so the order below decides which id is reported when several
   * are missing: if both back and txtTitle are absent, only back is named.
   */
  public static NotificationPreferencesBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.layoutBack;
      LinearLayout layoutBack = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_email_preferences;
      LinearLayout layoutEmailPreferences = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutEmailPreferences == null) {
        break missingId;
      }

      id = R.id.ntfyPrefProgress;
      ProgressBar ntfyPrefProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (ntfyPrefProgress == null) {
        break missingId;
      }

      id = R.id.parentScrollView;
      NestedScrollView parentScrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (parentScrollView == null) {
        break missingId;
      }

      id = R.id.recyclerViewEmailPref;
      RecyclerView recyclerViewEmailPref = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewEmailPref == null) {
        break missingId;
      }

      id = R.id.recyclerViewNotfnPref;
      RecyclerView recyclerViewNotfnPref = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewNotfnPref == null) {
        break missingId;
      }

      id = R.id.recyclerViewSMSPref;
      RecyclerView recyclerViewSmsPref = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSmsPref == null) {
        break missingId;
      }

      id = R.id.recyclerWhatsappPref;
      RecyclerView recyclerWhatsappPref = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerWhatsappPref == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      LinearLayout toolbarLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.txtNoInternet;
      EvrorexTextViewHindRegular txtNoInternet = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (txtNoInternet == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      EvrorexTextViewHindSemiBold txtTitle = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root is cast only after all thirteen lookups succeed, so a root that is not a
      // CoordinatorLayout but has every child present fails with ClassCastException rather than
      // with the missing-view exception.
      return new NotificationPreferencesBinding((CoordinatorLayout) rootView, back, layoutBack,
          layoutContent, layoutEmailPreferences, ntfyPrefProgress, parentScrollView,
          recyclerViewEmailPref, recyclerViewNotfnPref, recyclerViewSmsPref, recyclerWhatsappPref,
          toolbarLayout, txtNoInternet, txtTitle);
    }
    // getResourceName gives the full package:id/name form, so the message identifies the exact
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
