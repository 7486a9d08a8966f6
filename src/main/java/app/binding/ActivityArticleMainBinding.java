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
 * Typed references to the views of activity_article_main. The root is a CoordinatorLayout, and
 * contentArticle is a nested binding for an included layout.
 */
public final class ActivityArticleMainBinding {
    public final EvrorexTextViewHindSemiBold ageRatingText;
    public final AppBarLayout appBarLayout;
    public final ImageView articleImage;
    public final ImageView closeButton;
    public final ConstraintLayout currentMagLayout;
    public final ComposeView composeView;
    /**
     * This binding is built from the view found under content_article. The views inside that
     * include are reached through it, not through this class.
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
    private final CoordinatorLayout rootView;

    private ActivityArticleMainBinding(CoordinatorLayout coordinatorLayout,
            EvrorexTextViewHindSemiBold evrorexTextViewHindSemiBold, AppBarLayout appBarLayout, ImageView imageView,
            ImageView imageView2, ConstraintLayout constraintLayout, ComposeView composeView, ClipDetailBinding contentArticle, ConstraintLayout constraintLayout2,
            RadioButton radioButton, ImageView imageView3, TextView textView, ImageView imageView4,
            RelativeLayout relativeLayout, RadioGroup radioGroup, Toolbar toolbar,
            RadioButton radioButton2, TextView textView2) {
        this.rootView = coordinatorLayout;
        this.ageRatingText = evrorexTextViewHindSemiBold;
        this.appBarLayout = appBarLayout;
        this.articleImage = imageView;
        this.closeButton = imageView2;
        this.currentMagLayout = constraintLayout;
        this.composeView = composeView;
        this.contentArticle = contentArticle;
        this.coordinateLayout = constraintLayout2;
        this.imageRadioButton = radioButton;
        this.currentImage = imageView3;
        this.magName = textView;
        this.swipeImage = imageView4;
        this.swipeParent = relativeLayout;
        this.toggleGroup = radioGroup;
        this.toolbar = toolbar;
        this.textRadioButton = radioButton2;
        this.currentMagName = textView2;
    }

    /**
     * Seventeen required lookups run in a fixed order. id holds the id of the most recent one, so
     * the exception names the first view that was absent. Reordering must keep each id assignment
     * paired with its own lookup.
     */
    public static ActivityArticleMainBinding bind(View view) {
        int id = R.id.age_rating_text_view;
        EvrorexTextViewHindSemiBold evrorexTextViewHindSemiBold = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(view, id);
        if (evrorexTextViewHindSemiBold != null) {
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, id);
            if (appBarLayout != null) {
                id = R.id.articleImage;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
                if (imageView != null) {
                    id = R.id.btn_close_main;
                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (imageView2 != null) {
                        id = R.id.cl_current_mag;
                        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                        if (constraintLayout != null) {
                            id = R.id.composeView;
                            ComposeView composeView = (ComposeView) ViewBindings.findChildViewById(view, id);
                            if (composeView != null) {
                                id = R.id.content_article;
                                // The include is fetched as a plain View and passed to
                                // ClipDetailBinding.bind right away. Anything that call throws
                                // surfaces before the lookups that follow.
                                View a2 = ViewBindings.findChildViewById(view, id);
                                if (a2 != null) {
                                    ClipDetailBinding bind = ClipDetailBinding.bind(a2);
                                    id = R.id.coordinateLayout;
                                    ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                    if (constraintLayout2 != null) {
                                        // The view under id iv is cast to RadioButton. If the
                                        // layout declares another type at that id, the cast throws
                                        // ClassCastException instead of the missing-view
                                        // exception.
                                        id = R.id.iv;
                                        RadioButton radioButton = (RadioButton) ViewBindings.findChildViewById(view, id);
                                        if (radioButton != null) {
                                            id = R.id.iv_current_image;
                                            ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, id);
                                            if (imageView3 != null) {
                                                id = R.id.magName;
                                                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (textView != null) {
                                                    id = R.id.swipeImg;
                                                    ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, id);
                                                    if (imageView4 != null) {
                                                        id = R.id.swipeParent;
                                                        RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                                        if (relativeLayout != null) {
                                                            id = R.id.toggle;
                                                            RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(view, id);
                                                            if (radioGroup != null) {
                                                                id = R.id.toolbar;
                                                                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                                                                if (toolbar != null) {
                                                                    // The view under id tv is also cast to RadioButton.
                                                                    // The same type rule applies as for iv.
                                                                    id = R.id.tv;
                                                                    RadioButton radioButton2 = (RadioButton) ViewBindings.findChildViewById(view, id);
                                                                    if (radioButton2 != null) {
                                                                        id = R.id.tv_current_mag_name;
                                                                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                        if (textView2 != null) {
                                                                            // The root is cast to CoordinatorLayout only once
                                                                            // every child was found.
                                                                            return new ActivityArticleMainBinding((CoordinatorLayout) view,
                                                                                    evrorexTextViewHindSemiBold, appBarLayout,
                                                                                    imageView, imageView2, constraintLayout,
                                                                                    composeView, bind, constraintLayout2,
                                                                                    radioButton, imageView3, textView,
                                                                                    imageView4, relativeLayout, radioGroup,
                                                                                    toolbar, radioButton2, textView2);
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
     * Inflates with no parent and no attaching. The root gets no layout params from a container.
     */
    public static ActivityArticleMainBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ActivityArticleMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // The root is added to viewGroup only when attachToParent is true. In that case viewGroup must be
        // non-null.
        View inflate = layoutInflater.inflate(R.layout.activity_article_main, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public CoordinatorLayout getRootView() {
        return this.rootView;
    }
}
