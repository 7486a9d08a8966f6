/*
 * Wraps the parental option row, a LinearLayout holding a radio button, a title text, a
 * description text and a line image, in one object. inflate builds the tree and calls bind. bind
 * finds each child by id and returns the binding, or throws an exception naming the first id that
 * is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

public final class ParentalItemBinding {
    private final LinearLayout rootView;

    /**
     * Same object as the root; bind passes the cast view for both.
     */
    public final LinearLayout layout;

    public final RadioButton radioButton;

    public final EvrorexTextViewHindRegular txtParentalDesc;

    public final EvrorexTextViewHindSemiBold txtParental;

    /**
     * An ImageView, found under R.id.view_line.
     */
    public final ImageView viewLine;

    /**
     * The parameters take txtParental before txtParentalDesc, which is not the order the fields
     * are declared in. Callers must pass them by this position.
     */
    private ParentalItemBinding(
            LinearLayout rootView,
            LinearLayout layout,
            RadioButton radioButton,
            EvrorexTextViewHindSemiBold txtParental,
            EvrorexTextViewHindRegular txtParentalDesc,
            ImageView viewLine
    ) {
        this.rootView = rootView;
        this.layout = layout;
        this.radioButton = radioButton;
        this.txtParental = txtParental;
        this.txtParentalDesc = txtParentalDesc;
        this.viewLine = viewLine;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ParentalItemBinding bind(View view) {
        // The cast runs before any lookup. So a root that is not a LinearLayout throws
        // ClassCastException even when a child such as the radio button is also missing.
        final LinearLayout layout = (LinearLayout) view;
        int viewId = R.id.radioBtn;
        final RadioButton radioBtn = ViewBindings.findChildViewById(view, R.id.radioBtn);
        if (radioBtn != null) {
            // viewId follows each lookup, so the failure message names the first absent child.
            viewId = R.id.txtParental;
            final EvrorexTextViewHindSemiBold txtParental = ViewBindings.findChildViewById(view, R.id.txtParental);
            if (txtParental != null) {
                viewId = R.id.txtParentalDesc;
                final EvrorexTextViewHindRegular txtParentalDesc = ViewBindings.findChildViewById(view, R.id.txtParentalDesc);
                if (txtParentalDesc != null) {
                    viewId = R.id.view_line;
                    final ImageView viewLine = ViewBindings.findChildViewById(view, R.id.view_line);
                    if (viewLine != null) {
                        // layout fills both the root and the public layout field.
                        return new ParentalItemBinding(layout, layout, radioBtn, txtParental, txtParentalDesc, viewLine);
                    }
                }
            }
        }
        // For example, with the radio button and title found but no description, viewId holds
        // R.id.txtParentalDesc, and its resource name ends the message.
        final String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ParentalItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the parent can supply layout params. It is added
        // explicitly when attachToParent is true, which needs a non-null parent.
        final View root = inflater.inflate(R.layout.parental, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
