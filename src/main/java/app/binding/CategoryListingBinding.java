/*
 * Gives callers typed references to the thirteen child views of the category listing layout, so
 * they need no lookups by ID. inflate builds the tree from activity_category_listing and passes
 * its root to bind. bind finds each required child in a fixed order. It then either returns an
 * immutable holder or throws an exception that names the first child it could not find. The root
 * must be a NestedScrollView, because bind casts it to that type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

/**
 * ViewBinding for {@code activity_category_listing.xml}: search view, category/language
 * RecyclerViews, selected-category strip, no-result label, and title/back chrome.
 */
public final class CategoryListingBinding {
  /**
   * The view passed to bind, exposed only through getRoot; every public field below is a
   * descendant of it, found by ID beneath it.
   */
  private final NestedScrollView rootView;

  public final ImageView backView;

  public final ImageView searchButton;

  public final RecyclerView categoriesRecyclerview;

  public final RecyclerView categoriesSelectedRecyclerview;

  public final SearchView categorySearchView;

  public final RecyclerView languagesRecyclerview;

  public final LinearLayout layoutBack;

  public final LinearLayout layoutSelectedCat;

  public final EvrorexTextViewHindRegular noResult;

  public final LinearLayout parentListing;

  public final LinearLayout searchLayout;

  public final View shadowView;

  public final EvrorexTextViewHindSemiBold txtTitle;

  /**
   * Private, so instances come only from bind, which reaches this call only after every lookup has
   * returned a non-null view.
   */
  private CategoryListingBinding(NestedScrollView rootView,
      ImageView backView, ImageView searchButton,
      RecyclerView categoriesRecyclerview,
      RecyclerView categoriesSelectedRecyclerview,
      SearchView categorySearchView, RecyclerView languagesRecyclerview,
      LinearLayout layoutBack, LinearLayout layoutSelectedCat,
      EvrorexTextViewHindRegular noResult, LinearLayout parentListing,
      LinearLayout searchLayout, View shadowView,
      EvrorexTextViewHindSemiBold txtTitle) {
    this.rootView = rootView;
    this.backView = backView;
    this.searchButton = searchButton;
    this.categoriesRecyclerview = categoriesRecyclerview;
    this.categoriesSelectedRecyclerview = categoriesSelectedRecyclerview;
    this.categorySearchView = categorySearchView;
    this.languagesRecyclerview = languagesRecyclerview;
    this.layoutBack = layoutBack;
    this.layoutSelectedCat = layoutSelectedCat;
    this.noResult = noResult;
    this.parentListing = parentListing;
    this.searchLayout = searchLayout;
    this.shadowView = shadowView;
    this.txtTitle = txtTitle;
  }

  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and attaches nothing, so the layout params written on the XML root are not
   * resolved against any container.
   */
  public static CategoryListingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CategoryListingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, whatever the flag says. LayoutInflater returns the parent
    // rather than the new root when it attaches, and bind needs the root itself, so attaching is
    // done by hand afterwards. Passing true with a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_category_listing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The labeled block sends any failed lookup to a single error path. id is assigned before each
   * search, so after a break it holds exactly the ID that was not found.
   */
  public static CategoryListingBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.back;
      ImageView backView = ViewBindings.findChildViewById(rootView, id);
      if (backView == null) {
        break missingId;
      }

      id = R.id.btn_search;
      ImageView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.categoriesRecyclerview;
      RecyclerView categoriesRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRecyclerview == null) {
        break missingId;
      }

      id = R.id.categoriesSelectedRecyclerview;
      RecyclerView categoriesSelectedRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (categoriesSelectedRecyclerview == null) {
        break missingId;
      }

      id = R.id.categorySearchView;
      SearchView categorySearchView = ViewBindings.findChildViewById(rootView, id);
      if (categorySearchView == null) {
        break missingId;
      }

      id = R.id.languagesRecyclerview;
      RecyclerView languagesRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (languagesRecyclerview == null) {
        break missingId;
      }

      id = R.id.layoutBack;
      LinearLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = R.id.layoutSelectedCat;
      LinearLayout layoutSelectedCat = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectedCat == null) {
        break missingId;
      }

      id = R.id.noResult;
      EvrorexTextViewHindRegular noResult = ViewBindings.findChildViewById(rootView, id);
      if (noResult == null) {
        break missingId;
      }

      id = R.id.parent_listing;
      LinearLayout parentListing = ViewBindings.findChildViewById(rootView, id);
      if (parentListing == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      EvrorexTextViewHindSemiBold txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed in is not a NestedScrollView, even when every
      // child was found.
      return new CategoryListingBinding((NestedScrollView) rootView, backView, searchButton,
          categoriesRecyclerview, categoriesSelectedRecyclerview, categorySearchView,
          languagesRecyclerview, layoutBack, layoutSelectedCat, noResult, parentListing,
          searchLayout, shadowView, txtTitle);
    }
    // Example: if back is found but btn_search is not, the break leaves id at R.id.btn_search, and
    // the message ends with that ID's full resource name. Only the first absent ID in lookup order
    // is reported, so later absences show up one at a time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
