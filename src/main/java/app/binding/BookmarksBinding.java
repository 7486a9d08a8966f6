/*
 * Binds the bookmarks screen, a FrameLayout holding a search bar, a list, a progress wheel,
 * empty-state views and an included interactive layout. inflate builds the tree and calls bind.
 * bind resolves each required child in turn, nests an InteractiveBinding for the included layout,
 * and returns the finished object. The first missing id ends the lookup and is reported in a
 * NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class BookmarksBinding {
  /**
   * Same object as container; bind fills both from the cast root.
   */
  private final FrameLayout rootView;

  public final ImageView btnSearch;

  public final FrameLayout container;

  public final FrameLayout favoriteListAnimateLayout;

  /**
   * Nested binding for the included interactive layout, built from the child view found under
   * R.id.interactive_layout.
   */
  public final InteractiveBinding interactiveLayout;

  public final LinearLayout layoutNoResultFound;

  public final LinearLayout mNothingFoundFavFrag;

  public final EvrorexTextViewHindRegular mTxtNothingFoundFavFrag;

  public final ProgressBar progressWheel;

  public final RecyclerView recycler;

  public final SearchView searchView;

  public final LinearLayout searchlayout;

  public final EvrorexTextViewHindRegular textNoBookmarksFound;

  private BookmarksBinding(FrameLayout rootView, ImageView btnSearch,
      FrameLayout container, FrameLayout favoriteListAnimateLayout,
      InteractiveBinding interactiveLayout, LinearLayout layoutNoResultFound,
      LinearLayout mNothingFoundFavFrag,
      EvrorexTextViewHindRegular mTxtNothingFoundFavFrag,
      ProgressBar progressWheel, RecyclerView recycler,
      SearchView searchView, LinearLayout searchlayout,
      EvrorexTextViewHindRegular textNoBookmarksFound) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.container = container;
    this.favoriteListAnimateLayout = favoriteListAnimateLayout;
    this.interactiveLayout = interactiveLayout;
    this.layoutNoResultFound = layoutNoResultFound;
    this.mNothingFoundFavFrag = mNothingFoundFavFrag;
    this.mTxtNothingFoundFavFrag = mTxtNothingFoundFavFrag;
    this.progressWheel = progressWheel;
    this.recycler = recycler;
    this.searchView = searchView;
    this.searchlayout = searchlayout;
    this.textNoBookmarksFound = textNoBookmarksFound;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static BookmarksBinding bind(View rootView) {
    int id;
    // Every failed lookup breaks out of this labeled block while id still holds the id that
    // failed. The return inside the block is the only way to finish normally, so any code after
    // the block is the failure path.
    missingId: {
      id = R.id.btn_search;
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      // The root is cast rather than looked up, since findChildViewById does not match the view it
      // starts from. A root that is not a FrameLayout throws ClassCastException here, after
      // btn_search was already found.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.favorite_list_animate_layout;
      FrameLayout favoriteListAnimateLayout = ViewBindings.findChildViewById(rootView, id);
      if (favoriteListAnimateLayout == null) {
        break missingId;
      }

      id = R.id.interactive_layout;
      View interactiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (interactiveLayout == null) {
        break missingId;
      }
      // The nested layout is bound at this point in the sequence, so this call runs even if a view
      // looked up after it, such as the recycler, later turns out to be missing.
      InteractiveBinding binding_interactiveLayout = InteractiveBinding.bind(interactiveLayout);

      id = R.id.layout_no_result_found;
      LinearLayout layoutNoResultFound = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoResultFound == null) {
        break missingId;
      }

      id = R.id.mNothingFoundFavFrag;
      LinearLayout mNothingFoundFavFrag = ViewBindings.findChildViewById(rootView, id);
      if (mNothingFoundFavFrag == null) {
        break missingId;
      }

      id = R.id.mTxtNothingFoundFavFrag;
      EvrorexTextViewHindRegular mTxtNothingFoundFavFrag = ViewBindings.findChildViewById(rootView, id);
      if (mTxtNothingFoundFavFrag == null) {
        break missingId;
      }

      id = R.id.progress_wheel;
      ProgressBar progressWheel = ViewBindings.findChildViewById(rootView, id);
      if (progressWheel == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.searchlayout;
      LinearLayout searchlayout = ViewBindings.findChildViewById(rootView, id);
      if (searchlayout == null) {
        break missingId;
      }

      id = R.id.text_no_bookmarks_found;
      EvrorexTextViewHindRegular textNoBookmarksFound = ViewBindings.findChildViewById(rootView, id);
      if (textNoBookmarksFound == null) {
        break missingId;
      }

      // Casts the same root again, so getRoot and container return one object.
      return new BookmarksBinding((FrameLayout) rootView, btnSearch, container,
          favoriteListAnimateLayout, binding_interactiveLayout, layoutNoResultFound,
          mNothingFoundFavFrag, mTxtNothingFoundFavFrag, progressWheel, recycler, searchView,
          searchlayout, textNoBookmarksFound);
    }
    // For example, if every view up to the search view is found but R.id.searchlayout is absent,
    // id still holds that id, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static BookmarksBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent can supply layout params. attachToParent then adds
    // the view explicitly; a null parent with true fails at addView.
    View root = inflater.inflate(R.layout.bookmarks_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
