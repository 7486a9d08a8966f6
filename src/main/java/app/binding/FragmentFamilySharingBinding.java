package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexButtonHindSemiBold;
import com.talvarex.evrorex.views.EvrorexGoldTextView;
import com.talvarex.evrorex.views.EvrorexTextViewHindMedium;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references to the views of fragment_family_sharing. Fourteen lookups are made, and
 * interactiveLayout holds a nested binding rather than a view.
 */
public final class FragmentFamilySharingBinding {
    public final EvrorexButtonHindSemiBold cancelGoldButton;
    public final EvrorexButtonHindSemiBold upgradeButton;
    public final RecyclerView familyShareList;
    public final ImageView goldIcon;
    public final LinearLayout goldUserExpiryLayout;
    public final LinearLayout cancelGoldLayout;
    public final EvrorexTextViewHindMedium emailText;
    /**
     * This is a binding object built from the included view found under interactive_layout_2. Its
     * own fields reach the views inside that include.
     */
    public final UpgradeBinding interactiveLayout;
    public final EvrorexGoldTextView magGoldText;
    public final LinearLayout mainLayout;
    public final EvrorexTextViewHindRegular noInternetText;
    private final FrameLayout rootView;
    public final LinearLayout sharingLayout;
    public final EvrorexTextViewHindRegular sharingContentText;
    public final LinearLayout upgradeLayout;

    private FragmentFamilySharingBinding(FrameLayout frameLayout,
            EvrorexButtonHindSemiBold evrorexButtonHindSemiBold,
            EvrorexButtonHindSemiBold evrorexButtonHindSemiBold2, ImageView imageView, LinearLayout linearLayout,
            UpgradeBinding upgradeBinding, LinearLayout linearLayout2, LinearLayout linearLayout3,
            LinearLayout linearLayout4, LinearLayout linearLayout5, RecyclerView recyclerView,
            EvrorexTextViewHindMedium evrorexTextViewHindMedium, EvrorexGoldTextView evrorexGoldTextView,
            EvrorexTextViewHindRegular evrorexTextViewHindRegular, EvrorexTextViewHindRegular evrorexTextViewHindRegular2) {
        this.rootView = frameLayout;
        this.cancelGoldButton = evrorexButtonHindSemiBold;
        this.upgradeButton = evrorexButtonHindSemiBold2;
        this.goldIcon = imageView;
        this.goldUserExpiryLayout = linearLayout;
        this.interactiveLayout = upgradeBinding;
        this.cancelGoldLayout = linearLayout2;
        this.mainLayout = linearLayout3;
        this.sharingLayout = linearLayout4;
        this.upgradeLayout = linearLayout5;
        this.familyShareList = recyclerView;
        this.emailText = evrorexTextViewHindMedium;
        this.magGoldText = evrorexGoldTextView;
        this.noInternetText = evrorexTextViewHindRegular;
        this.sharingContentText = evrorexTextViewHindRegular2;
    }

    /**
     * Each lookup runs only if the one before it succeeded. id keeps the id of the latest lookup,
     * so the exception names the first absent view. The order here is also the order in which
     * failures surface.
     */
    public static FragmentFamilySharingBinding bind(View view) {
        int id = R.id.btnCancelGold;
        EvrorexButtonHindSemiBold evrorexButtonHindSemiBold = (EvrorexButtonHindSemiBold) ViewBindings.findChildViewById(view, id);
        if (evrorexButtonHindSemiBold != null) {
            id = R.id.btnUpgrade;
            EvrorexButtonHindSemiBold evrorexButtonHindSemiBold2 = (EvrorexButtonHindSemiBold) ViewBindings.findChildViewById(view, id);
            if (evrorexButtonHindSemiBold2 != null) {
                id = R.id.gold_icon;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
                if (imageView != null) {
                    id = R.id.gold_user_expiry;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                    if (linearLayout != null) {
                        id = R.id.interactive_layout_2;
                        // The include is fetched as a plain View with no cast, then handed to
                        // UpgradeBinding.bind. Whatever that call throws surfaces before any check
                        // of the later children.
                        View a2 = ViewBindings.findChildViewById(view, id);
                        if (a2 != null) {
                            UpgradeBinding bind = UpgradeBinding.bind(a2);
                            id = R.id.layoutCancelGold;
                            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (linearLayout2 != null) {
                                id = R.id.layout_main;
                                LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (linearLayout3 != null) {
                                    id = R.id.layoutSharing;
                                    LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (linearLayout4 != null) {
                                        id = R.id.layoutUpgrade;
                                        LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (linearLayout5 != null) {
                                            id = R.id.recyclerViewFamilyShare;
                                            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                            if (recyclerView != null) {
                                                id = R.id.txtEmail;
                                                EvrorexTextViewHindMedium evrorexTextViewHindMedium = (EvrorexTextViewHindMedium) ViewBindings.findChildViewById(view, id);
                                                if (evrorexTextViewHindMedium != null) {
                                                    id = R.id.txtMagGold;
                                                    EvrorexGoldTextView evrorexGoldTextView = (EvrorexGoldTextView) ViewBindings.findChildViewById(view, id);
                                                    if (evrorexGoldTextView != null) {
                                                        id = R.id.txtNoInternet;
                                                        EvrorexTextViewHindRegular evrorexTextViewHindRegular = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(view, id);
                                                        if (evrorexTextViewHindRegular != null) {
                                                            id = R.id.txtSharingContent;
                                                            EvrorexTextViewHindRegular evrorexTextViewHindRegular2 = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(view, id);
                                                            if (evrorexTextViewHindRegular2 != null) {
                                                                // The root cast to FrameLayout comes last. A root of
                                                                // another type fails with ClassCastException after
                                                                // all children were found.
                                                                return new FragmentFamilySharingBinding((FrameLayout) view, evrorexButtonHindSemiBold,
                                                                        evrorexButtonHindSemiBold2, imageView, linearLayout,
                                                                        bind, linearLayout2, linearLayout3, linearLayout4,
                                                                        linearLayout5, recyclerView, evrorexTextViewHindMedium,
                                                                        evrorexGoldTextView, evrorexTextViewHindRegular,
                                                                        evrorexTextViewHindRegular2);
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
        // Reached only on a null lookup. It reports the id still held, not the whole list of
        // missing views.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentFamilySharingBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // The root is inflated against viewGroup for layout params but not attached here. It is
        // added to viewGroup only when attachToParent is true, which needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.fragment_family_sharing, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public FrameLayout getRootView() {
        return this.rootView;
    }
}
