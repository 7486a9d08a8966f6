/*
 * Inflates the favourites layout with no parent and looks up its header views and its two groups
 * of three flow rows, one group for viewing and one for editing. Lookups happen once in the
 * constructor; nothing checks that the views exist.
 */
package layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.FlowLayout;

/**
 * Binding of favourites: the header (back button, title, edit button), the favourites layout with
 * its category, following and purchase rows, and the edit layout with the same three rows.
 */
public final class FavouritesBinding {
    private final LinearLayout rootView;

    public final ImageView backButton;

    public final TextView titleText;

    public final TextView editButton;

    public final LinearLayout favouritesLayout;

    public final FlowLayout categoriesLayout;

    public final FlowLayout followingsLayout;

    public final FlowLayout purchasesLayout;

    public final LinearLayout editLayout;

    public final FlowLayout editCategoriesLayout;

    public final FlowLayout editFollowingsLayout;

    public final FlowLayout editPurchasesLayout;

    private FavouritesBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id it does not find, so any of these fields may be null
        // and nothing fails here. Callers meet the null only when they use the field.
        backButton = rootView.findViewById(R.id.back_button);
        titleText = rootView.findViewById(R.id.title_text);
        editButton = rootView.findViewById(R.id.edit_button);
        favouritesLayout = rootView.findViewById(R.id.favourites_layout);
        categoriesLayout = rootView.findViewById(R.id.categories_layout);
        followingsLayout = rootView.findViewById(R.id.followings_layout);
        purchasesLayout = rootView.findViewById(R.id.purchases_layout);
        editLayout = rootView.findViewById(R.id.edit_layout);
        editCategoriesLayout = rootView.findViewById(R.id.edit_categories_layout);
        editFollowingsLayout = rootView.findViewById(R.id.edit_followings_layout);
        editPurchasesLayout = rootView.findViewById(R.id.edit_purchases_layout);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FavouritesBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout_* attributes on the layout's root are not applied. The root
        // must be a LinearLayout, or the cast throws.
        View root = inflater.inflate(R.layout.favourites, null, false);
        return new FavouritesBinding((LinearLayout) root);
    }
}
