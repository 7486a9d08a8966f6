/*
 * Binds the family-sharing fragment layout. It holds cancel and upgrade buttons with their
 * layouts, a share list, email and gold labels, a no-internet text, and an included layout wrapped
 * as an UpgradeBinding. bind resolves the fourteen children under the FrameLayout root one after
 * another and builds the binding only once all are found. inflate inflates fragment_family_sharing
 * against the given parent, optionally attaches it, then calls bind.
 */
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
 * Offers only the three-argument inflate, so callers always name a parent. That parent may be null
 * when attachToParent is false.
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
     * A nested binding object, built by UpgradeBinding.bind from the view with id
     * interactive_layout_2, rather than a View.
     */
    public final UpgradeBinding interactiveLayout;
    public final EvrorexGoldTextView magGoldText;
    public final LinearLayout mainLayout;
    public final EvrorexTextViewHindRegular noInternetText;
    /**
     * Private and read through getRootView; it is the very view passed to bind.
     */
    private final FrameLayout rootView;
    public final LinearLayout sharingLayout;
    public final EvrorexTextViewHindRegular sharingContentText;
    public final LinearLayout upgradeLayout;

    /**
     * The parameter order differs from the field declaration order, so the call cannot be copied
     * from the field list. bind passes interactiveLayout fifth and the RecyclerView after the four
     * LinearLayouts. Those four LinearLayouts, and the two buttons, sit side by side with equal
     * types, so a swap compiles and binds a field to the wrong view.
     */
    private FragmentFamilySharingBinding(FrameLayout rootView,
            EvrorexButtonHindSemiBold cancelGoldButton,
            EvrorexButtonHindSemiBold upgradeButton, ImageView goldIcon, LinearLayout goldUserExpiryLayout,
            UpgradeBinding interactiveLayout, LinearLayout cancelGoldLayout, LinearLayout mainLayout,
            LinearLayout sharingLayout, LinearLayout upgradeLayout, RecyclerView familyShareList,
            EvrorexTextViewHindMedium emailText, EvrorexGoldTextView magGoldText,
            EvrorexTextViewHindRegular noInternetText, EvrorexTextViewHindRegular sharingContentText) {
        this.rootView = rootView;
        this.cancelGoldButton = cancelGoldButton;
        this.upgradeButton = upgradeButton;
        this.goldIcon = goldIcon;
        this.goldUserExpiryLayout = goldUserExpiryLayout;
        this.interactiveLayout = interactiveLayout;
        this.cancelGoldLayout = cancelGoldLayout;
        this.mainLayout = mainLayout;
        this.sharingLayout = sharingLayout;
        this.upgradeLayout = upgradeLayout;
        this.familyShareList = familyShareList;
        this.emailText = emailText;
        this.magGoldText = magGoldText;
        this.noInternetText = noInternetText;
        this.sharingContentText = sharingContentText;
    }

    /**
     * Each lookup runs only if the one before it succeeded. id keeps the id of the latest lookup,
     * so the exception names the first absent view. The order here is also the order in which
     * failures surface.
     */
    public static FragmentFamilySharingBinding bind(View view) {
        int id = R.id.btnCancelGold;
        // findChildViewById returns a plain View, so each cast assumes the layout declares the id
        // with this class. A mismatch throws ClassCastException rather than the missing-view
        // exception.
        EvrorexButtonHindSemiBold cancelGoldButton = (EvrorexButtonHindSemiBold) ViewBindings.findChildViewById(view, id);
        if (cancelGoldButton != null) {
            id = R.id.btnUpgrade;
            EvrorexButtonHindSemiBold upgradeButton = (EvrorexButtonHindSemiBold) ViewBindings.findChildViewById(view, id);
            if (upgradeButton != null) {
                id = R.id.gold_icon;
                ImageView goldIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                if (goldIcon != null) {
                    id = R.id.gold_user_expiry;
                    LinearLayout goldUserExpiryLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                    if (goldUserExpiryLayout != null) {
                        id = R.id.interactive_layout_2;
                        // Left uncast because it is only null-checked and then handed whole to
                        // UpgradeBinding.bind.
                        View interactiveLayoutView = ViewBindings.findChildViewById(view, id);
                        if (interactiveLayoutView != null) {
                            // Runs before the next id assignment, so the outer chain continues
                            // only after the nested binding is built. The children inside
                            // interactive_layout_2 are not checked by this method's null tests.
                            UpgradeBinding interactiveLayout = UpgradeBinding.bind(interactiveLayoutView);
                            id = R.id.layoutCancelGold;
                            LinearLayout cancelGoldLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (cancelGoldLayout != null) {
                                id = R.id.layout_main;
                                LinearLayout mainLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (mainLayout != null) {
                                    id = R.id.layoutSharing;
                                    LinearLayout sharingLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (sharingLayout != null) {
                                        id = R.id.layoutUpgrade;
                                        LinearLayout upgradeLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (upgradeLayout != null) {
                                            id = R.id.recyclerViewFamilyShare;
                                            RecyclerView familyShareList = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                            if (familyShareList != null) {
                                                id = R.id.txtEmail;
                                                EvrorexTextViewHindMedium emailText = (EvrorexTextViewHindMedium) ViewBindings.findChildViewById(view, id);
                                                if (emailText != null) {
                                                    id = R.id.txtMagGold;
                                                    EvrorexGoldTextView magGoldText = (EvrorexGoldTextView) ViewBindings.findChildViewById(view, id);
                                                    if (magGoldText != null) {
                                                        id = R.id.txtNoInternet;
                                                        EvrorexTextViewHindRegular noInternetText = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(view, id);
                                                        if (noInternetText != null) {
                                                            id = R.id.txtSharingContent;
                                                            EvrorexTextViewHindRegular sharingContentText = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(view, id);
                                                            if (sharingContentText != null) {
                                                                // The root is cast last, after all fourteen children
                                                                // pass. A root of another class therefore surfaces
                                                                // as a ClassCastException only when the layout is
                                                                // otherwise complete.
                                                                return new FragmentFamilySharingBinding((FrameLayout) view, cancelGoldButton,
                                                                        upgradeButton, goldIcon, goldUserExpiryLayout,
                                                                        interactiveLayout, cancelGoldLayout, mainLayout, sharingLayout,
                                                                        upgradeLayout, familyShareList, emailText,
                                                                        magGoldText, noInternetText,
                                                                        sharingContentText);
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

    /**
     * A null viewGroup is accepted only with attachToParent false; the root is then inflated with
     * no parent to take layout params from.
     */
    public static FragmentFamilySharingBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // The root is inflated against viewGroup for layout params but not attached here. It is
        // added to viewGroup only when attachToParent is true, which needs a non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.fragment_family_sharing, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // bind runs after any attaching. If a child is missing, the root is already inside
        // viewGroup when the exception is thrown.
        return bind(root);
    }

    /**
     * Returns the exact view given to bind, typed as FrameLayout.
     */
    public FrameLayout getRootView() {
        return this.rootView;
    }
}
