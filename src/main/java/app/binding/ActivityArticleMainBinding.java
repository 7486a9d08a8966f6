/*
 * Binds the article screen's views. These include an app bar and toolbar, a radio group with two
 * radio buttons, several image views, magazine name labels, a ComposeView, and an included layout
 * wrapped in its own ClipDetailBinding. bind walks the children in a fixed order and casts each
 * one found. Only when all are present does it build the binding around the CoordinatorLayout
 * root. Both inflate overloads inflate activity_article_main and hand the result to bind, so every
 * path to an instance passes the same checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;
import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and assigned only in the private constructor, so a binding always points at
 * the views it was built from.
 */
public final class ActivityArticleMainBinding {
    public final EvrorexTextViewHindSemiBold ageRatingText;
    public final AppBarLayout appBarLayout;
    public final ImageView articleImage;
    public final ImageView closeButton;
    public final ConstraintLayout currentMagLayout;
    public final ComposeView composeView;
    /**
     * Not a View but a nested binding object, built by ClipDetailBinding.bind from the view with
     * id content_article.
     */
    public final ClipDetailBinding contentArticle;
    public final ConstraintLayout coordinateLayout;
    public final RadioButton imageRadioButton;
    public final ImageView currentImage;
    public final TextView magName;
    public final ImageView swipeImage;
    public final RelativeLayout swipeParent;
    public final RadioGroup toggleGroup;
    public final Toolbar toolbar;
    public final RadioButton textRadioButton;
    public final TextView currentMagName;
    /**
     * Private and read through getRootView; it is the very view passed to bind.
     */
    private final CoordinatorLayout rootView;

    /**
     * Arguments are matched by position only. Several neighbours share a type: imageRadioButton
     * and textRadioButton, magName and currentMagName, and the four ImageViews. An argument
     * swapped in the call from bind compiles and silently points a field at the wrong view.
     */
    private ActivityArticleMainBinding(CoordinatorLayout rootView,
            EvrorexTextViewHindSemiBold ageRatingText, AppBarLayout appBarLayout, ImageView articleImage,
            ImageView closeButton, ConstraintLayout currentMagLayout, ComposeView composeView, ClipDetailBinding contentArticle, ConstraintLayout coordinateLayout,
            RadioButton imageRadioButton, ImageView currentImage, TextView magName, ImageView swipeImage,
            RelativeLayout swipeParent, RadioGroup toggleGroup, Toolbar toolbar,
            RadioButton textRadioButton, TextView currentMagName) {
        this.rootView = rootView;
        this.ageRatingText = ageRatingText;
        this.appBarLayout = appBarLayout;
        this.articleImage = articleImage;
        this.closeButton = closeButton;
        this.currentMagLayout = currentMagLayout;
        this.composeView = composeView;
        this.contentArticle = contentArticle;
        this.coordinateLayout = coordinateLayout;
        this.imageRadioButton = imageRadioButton;
        this.currentImage = currentImage;
        this.magName = magName;
        this.swipeImage = swipeImage;
        this.swipeParent = swipeParent;
        this.toggleGroup = toggleGroup;
        this.toolbar = toolbar;
        this.textRadioButton = textRadioButton;
        this.currentMagName = currentMagName;
    }

    /**
     * Seventeen required lookups run in a fixed order. id holds the id of the most recent one, so
     * the exception names the first view that was absent. Reordering must keep each id assignment
     * paired with its own lookup.
     */
    public static ActivityArticleMainBinding bind(View view) {
        int id = R.id.age_rating_text_view;
        // Each cast trusts the layout to declare the id with this class. A view of another class
        // fails with ClassCastException instead of the missing-view exception at the end.
        EvrorexTextViewHindSemiBold ageRatingText = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(view, id);
        if (ageRatingText != null) {
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, id);
            if (appBarLayout != null) {
                id = R.id.articleImage;
                ImageView articleImage = (ImageView) ViewBindings.findChildViewById(view, id);
                if (articleImage != null) {
                    id = R.id.btn_close_main;
                    ImageView closeButton = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (closeButton != null) {
                        id = R.id.cl_current_mag;
                        ConstraintLayout currentMagLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                        if (currentMagLayout != null) {
                            // The ComposeView is bound like any other child. bind only checks that
                            // it exists and sets no content on it.
                            id = R.id.composeView;
                            ComposeView composeView = (ComposeView) ViewBindings.findChildViewById(view, id);
                            if (composeView != null) {
                                id = R.id.content_article;
                                // Kept as a plain View with no cast, because it is only
                                // null-checked here and then passed whole to
                                // ClipDetailBinding.bind.
                                View contentArticleView = ViewBindings.findChildViewById(view, id);
                                if (contentArticleView != null) {
                                    // Built before id moves on, so the nested binding exists
                                    // before the outer lookups continue. The outer null checks do
                                    // not cover the children inside the included layout; those are
                                    // left to ClipDetailBinding.bind.
                                    ClipDetailBinding contentArticle = ClipDetailBinding.bind(contentArticleView);
                                    id = R.id.coordinateLayout;
                                    ConstraintLayout coordinateLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                    if (coordinateLayout != null) {
                                        id = R.id.iv;
                                        // The short ids iv and tv both resolve to RadioButtons.
                                        // Only the field names imageRadioButton and
                                        // textRadioButton tell callers which is which.
                                        RadioButton imageRadioButton = (RadioButton) ViewBindings.findChildViewById(view, id);
                                        if (imageRadioButton != null) {
                                            id = R.id.iv_current_image;
                                            ImageView currentImage = (ImageView) ViewBindings.findChildViewById(view, id);
                                            if (currentImage != null) {
                                                id = R.id.magName;
                                                TextView magName = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (magName != null) {
                                                    id = R.id.swipeImg;
                                                    ImageView swipeImage = (ImageView) ViewBindings.findChildViewById(view, id);
                                                    if (swipeImage != null) {
                                                        id = R.id.swipeParent;
                                                        RelativeLayout swipeParent = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                                        if (swipeParent != null) {
                                                            id = R.id.toggle;
                                                            RadioGroup toggleGroup = (RadioGroup) ViewBindings.findChildViewById(view, id);
                                                            if (toggleGroup != null) {
                                                                id = R.id.toolbar;
                                                                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                                                                if (toolbar != null) {
                                                                    id = R.id.tv;
                                                                    RadioButton textRadioButton = (RadioButton) ViewBindings.findChildViewById(view, id);
                                                                    if (textRadioButton != null) {
                                                                        id = R.id.tv_current_mag_name;
                                                                        TextView currentMagName = (TextView) ViewBindings.findChildViewById(view, id);
                                                                        if (currentMagName != null) {
                                                                            // The root is cast last, after every child is found.
                                                                            // A wrong root class therefore shows up as a
                                                                            // ClassCastException only when the layout is
                                                                            // otherwise complete.
                                                                            return new ActivityArticleMainBinding((CoordinatorLayout) view,
                                                                                    ageRatingText, appBarLayout,
                                                                                    articleImage, closeButton, currentMagLayout,
                                                                                    composeView, contentArticle, coordinateLayout,
                                                                                    imageRadioButton, currentImage, magName,
                                                                                    swipeImage, swipeParent, toggleGroup,
                                                                                    toolbar, textRadioButton, currentMagName);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The message names the resource whose id is
        // still held.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * With a null parent, no layout params are built for the root from its XML layout attributes
     * and nothing is attached. The caller must place the root returned by getRootView.
     */
    public static ActivityArticleMainBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ActivityArticleMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // The root is added to viewGroup only when attachToParent is true. In that case viewGroup must be
        // non-null.
        View root = layoutInflater.inflate(R.layout.activity_article_main, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // bind runs after any attaching. If a child is missing, the root is already inside
        // viewGroup when the exception is thrown.
        return bind(root);
    }

    /**
     * Returns the exact view given to bind, typed as CoordinatorLayout so callers need no cast.
     */
    public CoordinatorLayout getRootView() {
        return this.rootView;
    }
}
