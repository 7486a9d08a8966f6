/*
 * Gives typed access to the parental control fragment layout: its list, its set-password action
 * and one further layout. inflate builds the tree and passes the root to bind. bind requires all
 * three children and a FrameLayout root, and throws at the first child it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;

/**
 * ViewBinding for {@code fragment_filter_parental_control.xml}: parental-control list and
 * set-password action.
 */
public final class FilterParentalControlBinding {
  private final FrameLayout rootView;

  public final TextView btnSetPassword;

  public final RecyclerView parentalControlRecyclerview;

  public final RelativeLayout postIcon;

  private FilterParentalControlBinding(FrameLayout rootView,
      TextView btnSetPassword, RecyclerView parentalControlRecyclerview,
      RelativeLayout postIcon) {
    this.rootView = rootView;
    this.btnSetPassword = btnSetPassword;
    this.parentalControlRecyclerview = parentalControlRecyclerview;
    this.postIcon = postIcon;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate form here, so callers always choose parent and flag. A null parent is allowed
   * only with attachToParent false. Inflation never attaches, so that the new root, not the
   * parent, reaches bind.
   */
  public static FilterParentalControlBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_filter_parental_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order btnSetPassword, parentalControlRecyclerview, post_icon. id is updated
   * before each one, so the error names the first that is absent.
   */
  public static FilterParentalControlBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btnSetPassword;
      TextView btnSetPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnSetPassword == null) {
        break missingId;
      }

      id = R.id.parentalControlRecyclerview;
      RecyclerView parentalControlRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (parentalControlRecyclerview == null) {
        break missingId;
      }

      id = R.id.post_icon;
      RelativeLayout postIcon = ViewBindings.findChildViewById(rootView, id);
      if (postIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout, even when all three
      // children were found.
      return new FilterParentalControlBinding((FrameLayout) rootView, btnSetPassword,
          parentalControlRecyclerview, postIcon);
    }
    // Example: a tree that lacks only post_icon reports the full resource name of R.id.post_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
