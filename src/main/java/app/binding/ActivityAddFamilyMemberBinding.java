package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexButtonHindSemiBold;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references to the views of activity_add_family_member. The root is a CoordinatorLayout,
 * and all eight children are required.
 */
public final class ActivityAddFamilyMemberBinding {
    public final CardView addChildLayout;
    public final EvrorexButtonHindSemiBold submitButton;
    public final EditText emailInput;
    public final EditText nameInput;
    public final ImageView backImage;
    public final CheckBox kidCheckBox;
    public final LinearLayout kidLayout;
    public final RecyclerView parentalControlList;
    private final CoordinatorLayout rootView;

    private ActivityAddFamilyMemberBinding(CoordinatorLayout coordinatorLayout, CardView cardView,
            EvrorexButtonHindSemiBold evrorexButtonHindSemiBold, EditText editText, EditText editText2,
            ImageView imageView, CheckBox checkBox, LinearLayout linearLayout, RecyclerView recyclerView) {
        this.rootView = coordinatorLayout;
        this.addChildLayout = cardView;
        this.submitButton = evrorexButtonHindSemiBold;
        this.emailInput = editText;
        this.nameInput = editText2;
        this.backImage = imageView;
        this.kidCheckBox = checkBox;
        this.kidLayout = linearLayout;
        this.parentalControlList = recyclerView;
    }

    /**
     * Resolves the children in the order written. id tracks the id being looked up, so the first
     * missing child is the one reported. Keep each id assignment next to its lookup when
     * reordering, or the message will name the wrong view.
     */
    public static ActivityAddFamilyMemberBinding bind(View view) {
        int id = R.id.addChildLayout;
        CardView cardView = (CardView) ViewBindings.findChildViewById(view, id);
        if (cardView != null) {
            id = R.id.btnSubmit;
            EvrorexButtonHindSemiBold evrorexButtonHindSemiBold = (EvrorexButtonHindSemiBold) ViewBindings.findChildViewById(view, id);
            if (evrorexButtonHindSemiBold != null) {
                id = R.id.edtEmail;
                EditText editText = (EditText) ViewBindings.findChildViewById(view, id);
                if (editText != null) {
                    id = R.id.edtName;
                    EditText editText2 = (EditText) ViewBindings.findChildViewById(view, id);
                    if (editText2 != null) {
                        id = R.id.imgBack;
                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (imageView != null) {
                            id = R.id.isKid;
                            CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(view, id);
                            if (checkBox != null) {
                                id = R.id.layout_is_kid;
                                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (linearLayout != null) {
                                    id = R.id.recyclerViewParentalControl;
                                    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                    if (recyclerView != null) {
                                        // The root is cast only after every child has been found.
                                        // A root of another type then fails with
                                        // ClassCastException, not the NullPointerException below.
                                        return new ActivityAddFamilyMemberBinding((CoordinatorLayout) view, cardView,
                                                evrorexButtonHindSemiBold, editText, editText2, imageView, checkBox,
                                                linearLayout, recyclerView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null. The message names the view
        // whose id is still held.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and never attaches, so the root gets no layout params from a
     * container. The caller decides where the root goes.
     */
    public static ActivityAddFamilyMemberBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ActivityAddFamilyMemberBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // The view is always inflated unattached and added by hand only when attachToParent is true. Passing attachToParent
        // true with a null viewGroup throws at addView.
        View inflate = layoutInflater.inflate(R.layout.activity_add_family_member, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public CoordinatorLayout getRootView() {
        return this.rootView;
    }
}
