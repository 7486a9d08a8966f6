/*
 * Wraps the child-profile row, a RelativeLayout holding add, kid and remove images, an inner
 * layout, a name text and a line view, in one object. inflate builds the tree and calls bind. bind
 * looks up the children by id in a fixed order and returns the binding. If a lookup comes back
 * empty, bind throws an exception naming the first id it missed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindMedium;

public final class ChildProfileBinding {
    private final RelativeLayout rootView;

    public final ImageView imgAdd;

    public final ImageView imgKid;

    public final ImageView imgRemove;

    public final LinearLayout layout;

    /**
     * The root itself; bind passes the cast view both here and as rootView.
     */
    public final RelativeLayout rootContainer;

    public final EvrorexTextViewHindMedium txtChild;

    /**
     * Held only as a plain View, so callers get no type-specific methods from it.
     */
    public final View viewLine;

    private ChildProfileBinding(
            RelativeLayout rootView,
            ImageView imgAdd,
            ImageView imgKid,
            ImageView imgRemove,
            LinearLayout layout,
            RelativeLayout rootContainer,
            EvrorexTextViewHindMedium txtChild,
            View viewLine
    ) {
        this.rootView = rootView;
        this.imgAdd = imgAdd;
        this.imgKid = imgKid;
        this.imgRemove = imgRemove;
        this.layout = layout;
        this.rootContainer = rootContainer;
        this.txtChild = txtChild;
        this.viewLine = viewLine;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ChildProfileBinding bind(View view) {
        // The lookup order is imgAdd, imgKid, imgRemove, layout, txtChild, then viewLine. viewId
        // is updated before each one, so it names the first child that is missing.
        int viewId = R.id.imgAdd;
        final ImageView imgAdd = ViewBindings.findChildViewById(view, R.id.imgAdd);
        if (imgAdd != null) {
            viewId = R.id.imgKid;
            final ImageView imgKid = ViewBindings.findChildViewById(view, R.id.imgKid);
            if (imgKid != null) {
                viewId = R.id.imgRemove;
                final ImageView imgRemove = ViewBindings.findChildViewById(view, R.id.imgRemove);
                if (imgRemove != null) {
                    viewId = R.id.layout;
                    final LinearLayout layout = ViewBindings.findChildViewById(view, R.id.layout);
                    if (layout != null) {
                        // The root cast happens only after the first four children are found. So a
                        // root that is not a RelativeLayout shows up as ClassCastException only if
                        // those four exist.
                        final RelativeLayout rootContainer = (RelativeLayout) view;
                        viewId = R.id.txtChild;
                        final EvrorexTextViewHindMedium txtChild = ViewBindings.findChildViewById(view, R.id.txtChild);
                        if (txtChild != null) {
                            viewId = R.id.viewLine;
                            final View viewLine = ViewBindings.findChildViewById(view, R.id.viewLine);
                            if (viewLine != null) {
                                // rootContainer is passed twice, once as the private root and once
                                // as the public field.
                                return new ChildProfileBinding(rootContainer, imgAdd, imgKid, imgRemove, layout, rootContainer, txtChild, viewLine);
                            }
                        }
                    }
                }
            }
        }
        // For example, if imgAdd, imgKid and imgRemove exist but layout does not, viewId holds
        // R.id.layout, and its resource name ends the message.
        final String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ChildProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the parent can supply layout params. The view is added
        // explicitly when attachToParent is true, which needs a non-null parent.
        final View root = inflater.inflate(R.layout.child, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
