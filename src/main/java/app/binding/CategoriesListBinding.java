/*
 * Wraps the categories list item, a RelativeLayout holding an article image, a category image, an
 * inner layout and a title, in one object. inflate builds the tree and calls bind. bind finds each
 * child by id in order and returns the binding, or throws an exception naming the first id that is
 * absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.MImageView;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

public final class CategoriesListBinding {
    private final RelativeLayout rootView;

    public final ImageView articleImage;

    /**
     * Same object as the root; bind passes the cast view for both.
     */
    public final RelativeLayout itemRoot;

    public final MImageView popularCatImage;

    public final RelativeLayout popularCatLay;

    public final EvrorexTextViewHindSemiBold popularCatTitle;

    private CategoriesListBinding(
            RelativeLayout rootView,
            ImageView articleImage,
            RelativeLayout itemRoot,
            MImageView popularCatImage,
            RelativeLayout popularCatLay,
            EvrorexTextViewHindSemiBold popularCatTitle
    ) {
        this.rootView = rootView;
        this.articleImage = articleImage;
        this.itemRoot = itemRoot;
        this.popularCatImage = popularCatImage;
        this.popularCatLay = popularCatLay;
        this.popularCatTitle = popularCatTitle;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static CategoriesListBinding bind(View view) {
        // viewId tracks the lookup in progress, so the failure message names the first absent
        // child. For example, with the article image found but no popular_cat_image, the message
        // ends with that id's name.
        int viewId = R.id.mArticleImage;
        final ImageView articleImage = ViewBindings.findChildViewById(view, R.id.mArticleImage);
        if (articleImage != null) {
            // The cast comes after the first lookup. So a missing mArticleImage is reported by the
            // NullPointerException below, while a root of the wrong type throws ClassCastException
            // only once that image is found.
            final RelativeLayout itemRoot = (RelativeLayout) view;
            viewId = R.id.popular_cat_image;
            final MImageView popularCatImage = ViewBindings.findChildViewById(view, R.id.popular_cat_image);
            if (popularCatImage != null) {
                viewId = R.id.popular_cat_lay;
                final RelativeLayout popularCatLay = ViewBindings.findChildViewById(view, R.id.popular_cat_lay);
                if (popularCatLay != null) {
                    viewId = R.id.popular_cat_title;
                    final EvrorexTextViewHindSemiBold popularCatTitle = ViewBindings.findChildViewById(view, R.id.popular_cat_title);
                    if (popularCatTitle != null) {
                        // itemRoot fills both the root and the public itemRoot field.
                        return new CategoriesListBinding(itemRoot, articleImage, itemRoot, popularCatImage, popularCatLay, popularCatTitle);
                    }
                }
            }
        }
        // Reached only when a lookup returned null.
        final String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static CategoriesListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the parent can still supply layout params. The view is
        // added only if attachToParent is true, which needs a non-null parent.
        final View root = inflater.inflate(R.layout.categories_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
