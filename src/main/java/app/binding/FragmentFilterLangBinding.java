/*
 * Binds the language-filter fragment: a search button, an androidx SearchView and a language list
 * inside a FrameLayout root. bind checks the three children, then reuses the root itself as a
 * fourth reference. inflate inflates fragment_filter_lang and delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentFilterLangBinding {
    public final ImageView searchButton;
    public final SearchView languageSearchView;
    public final RecyclerView languagesList;
    private final FrameLayout rootView;
    /**
     * Holds the same object as rootView. bind casts the root once and passes it for both, so there
     * is no separate lookup and it can never be reported missing.
     */
    public final FrameLayout languagesContainer;

    private FragmentFilterLangBinding(FrameLayout rootView, ImageView searchButton, SearchView languageSearchView,
            RecyclerView languagesList, FrameLayout languagesContainer) {
        this.rootView = rootView;
        this.searchButton = searchButton;
        this.languageSearchView = languageSearchView;
        this.languagesList = languagesList;
        this.languagesContainer = languagesContainer;
    }

    /**
     * Three required lookups run in order. id names the first one that returned null in the
     * exception below.
     */
    public static FragmentFilterLangBinding bind(View view) {
        int id = R.id.btn_search;
        ImageView searchButton = (ImageView) ViewBindings.findChildViewById(view, id);
        if (searchButton != null) {
            id = R.id.filterLangSearchView;
            // Cast to the androidx.appcompat SearchView. A platform android.widget.SearchView
            // under this id would fail the cast.
            SearchView languageSearchView = (SearchView) ViewBindings.findChildViewById(view, id);
            if (languageSearchView != null) {
                id = R.id.languagesRecyclerview;
                RecyclerView languagesList = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (languagesList != null) {
                    FrameLayout languagesContainer = (FrameLayout) view;
                    return new FragmentFilterLangBinding(languagesContainer, searchButton, languageSearchView, languagesList,
                            languagesContainer);
                }
            }
        }
        // A root that is not a FrameLayout ends in ClassCastException at the cast above, never in
        // this message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentFilterLangBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Inflated against viewGroup for layout params, and attached only when attachToParent is true.
        View root = layoutInflater.inflate(R.layout.fragment_filter_lang, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // bind runs after any attaching, so a missing child is reported only after the root is in
        // viewGroup.
        return bind(root);
    }

    public FrameLayout getRootView() {
        return this.rootView;
    }
}
