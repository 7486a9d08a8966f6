/*
 * Binds a list dialog layout whose FrameLayout root holds a RecyclerView and a close image, both
 * required. inflate creates the layout and passes its root to bind. bind throws a
 * NullPointerException naming the first view not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;

public final class EzReadPlusListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView articleList;

  @NonNull
  public final ImageView close;

  private EzReadPlusListBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView articleList, @NonNull ImageView close) {
    this.rootView = rootView;
    this.articleList = articleList;
    this.close = close;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EzReadPlusListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the layout root, not parent, is returned. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_ezreadplus_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EzReadPlusListBinding bind(@NonNull View rootView) {
    // Each required lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // articleList is checked before close. If both are missing, only articleList is named.
    missingId: {
      id = R.id.articleList;
      RecyclerView articleList = ViewBindings.findChildViewById(rootView, id);
      if (articleList == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout, after both lookups have
      // passed.
      return new EzReadPlusListBinding((FrameLayout) rootView, articleList, close);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
