/*
 * Wraps the add-family-member screen's views so callers reach each child through a typed field
 * instead of repeated lookups. Callers either hand an already inflated root to bind or call an
 * inflate overload, which inflates activity_add_family_member and then calls bind. bind resolves
 * every child by id, casts it, and passes them with the root to the private constructor. If any
 * child is absent, no binding is created and an exception names the missing id.
 */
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
 * Holds references only. It creates no views itself, and its only state is the final fields, each
 * set once in the constructor.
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
    /**
     * Private and read through getRootView. It is the same object bind received, cast to
     * CoordinatorLayout.
     */
    private final CoordinatorLayout rootView;

    /**
     * Private, so bind is the only way to get an instance. Arguments are matched by position, and
     * emailInput and nameInput are both EditText. Swapping them at the call in bind would compile
     * but wire each field to the other view.
     */
    private ActivityAddFamilyMemberBinding(CoordinatorLayout rootView, CardView addChildLayout,
            EvrorexButtonHindSemiBold submitButton, EditText emailInput, EditText nameInput,
            ImageView backImage, CheckBox kidCheckBox, LinearLayout kidLayout, RecyclerView parentalControlList) {
        this.rootView = rootView;
        this.addChildLayout = addChildLayout;
        this.submitButton = submitButton;
        this.emailInput = emailInput;
        this.nameInput = nameInput;
        this.backImage = backImage;
        this.kidCheckBox = kidCheckBox;
        this.kidLayout = kidLayout;
        this.parentalControlList = parentalControlList;
    }

    /**
     * Resolves the children in the order written. id tracks the id being looked up, so the first
     * missing child is the one reported. Keep each id assignment next to its lookup when
     * reordering, or the message will name the wrong view.
     */
    public static ActivityAddFamilyMemberBinding bind(View view) {
        int id = R.id.addChildLayout;
        // findChildViewById returns a plain View, so each cast assumes the layout declares that id
        // with this class. A view of another class throws ClassCastException here, not the
        // NullPointerException at the end.
        CardView addChildLayout = (CardView) ViewBindings.findChildViewById(view, id);
        if (addChildLayout != null) {
            id = R.id.btnSubmit;
            EvrorexButtonHindSemiBold submitButton = (EvrorexButtonHindSemiBold) ViewBindings.findChildViewById(view, id);
            if (submitButton != null) {
                id = R.id.edtEmail;
                EditText emailInput = (EditText) ViewBindings.findChildViewById(view, id);
                if (emailInput != null) {
                    id = R.id.edtName;
                    EditText nameInput = (EditText) ViewBindings.findChildViewById(view, id);
                    if (nameInput != null) {
                        id = R.id.imgBack;
                        ImageView backImage = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (backImage != null) {
                            id = R.id.isKid;
                            CheckBox kidCheckBox = (CheckBox) ViewBindings.findChildViewById(view, id);
                            if (kidCheckBox != null) {
                                id = R.id.layout_is_kid;
                                LinearLayout kidLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (kidLayout != null) {
                                    id = R.id.recyclerViewParentalControl;
                                    RecyclerView parentalControlList = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                    if (parentalControlList != null) {
                                        // The root is cast only after every child is found. bind
                                        // therefore expects the CoordinatorLayout root of this
                                        // layout; any other root class fails here with
                                        // ClassCastException.
                                        return new ActivityAddFamilyMemberBinding((CoordinatorLayout) view, addChildLayout,
                                                submitButton, emailInput, nameInput, backImage, kidCheckBox,
                                                kidLayout, parentalControlList);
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
     * With a null parent, LayoutInflater builds no layout params for the root from its XML layout
     * attributes, and nothing is attached. Whoever takes getRootView must place it.
     */
    public static ActivityAddFamilyMemberBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ActivityAddFamilyMemberBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // The view is always inflated unattached and added by hand only when attachToParent is true. Passing attachToParent
        // true with a null viewGroup throws at addView.
        View root = layoutInflater.inflate(R.layout.activity_add_family_member, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // bind runs after any attaching. If a child is missing, the root has already been added to
        // viewGroup by the time the exception is thrown.
        return bind(root);
    }

    /**
     * Returns the exact view given to bind, typed as CoordinatorLayout so callers need no cast.
     */
    public CoordinatorLayout getRootView() {
        return this.rootView;
    }
}
