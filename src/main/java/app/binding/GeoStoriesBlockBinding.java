/*
 * Gives typed access to the single RecyclerView in the geo stories fragment layout. Either inflate
 * or bind yields a holder whose root must be a NestedScrollView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;

/**
 * ViewBinding for {@code fragment_geo_stories_block.xml}: only the carousel
 * {@code RecyclerView} ({@code homepage_recyclerview}) is wired from here.
 */
public final class GeoStoriesBlockBinding {
  private final NestedScrollView rootView;

  public final RecyclerView homepageRecyclerview;

  private GeoStoriesBlockBinding(NestedScrollView rootView,
      RecyclerView homepageRecyclerview) {
    this.rootView = rootView;
    this.homepageRecyclerview = homepageRecyclerview;
  }

  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Never attaches during inflation, so the new root is what bind receives. attachToParent true
   * requires a non-null parent.
   */
  public static GeoStoriesBlockBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_geo_stories_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GeoStoriesBlockBinding bind(View rootView) {
    // With only one required child there is no labeled block. The null check throws directly with
    // that ID's resource name. findChildViewById searches below the root only, so a root that
    // itself carries this ID does not count.
    int id = R.id.homepage_recyclerview;
    RecyclerView homepageRecyclerview = ViewBindings.findChildViewById(rootView, id);
    if (homepageRecyclerview == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Throws ClassCastException if the root is not a NestedScrollView.
    return new GeoStoriesBlockBinding((NestedScrollView) rootView, homepageRecyclerview);
  }
}
