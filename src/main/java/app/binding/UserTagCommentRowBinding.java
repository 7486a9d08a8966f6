/*
 * Wraps the user tag row, a LinearLayout holding a user image and a name text, in one object.
 * inflate builds the tree and calls bind, which finds both children by id or throws an exception
 * naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;

public final class UserTagCommentRowBinding {
    private final LinearLayout rootView;

    public final ImageView imageTagUser;

    public final TextView textName;

    private UserTagCommentRowBinding(LinearLayout rootView, ImageView imageTagUser, TextView textName) {
        this.rootView = rootView;
        this.imageTagUser = imageTagUser;
        this.textName = textName;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static UserTagCommentRowBinding bind(View view) {
        // viewId holds the id being looked up. So with no image_tag_user, the message names that
        // id; with the image found but no text_name, it names text_name.
        int viewId = R.id.image_tag_user;
        final ImageView imageTagUser = ViewBindings.findChildViewById(view, R.id.image_tag_user);
        if (imageTagUser != null) {
            viewId = R.id.text_name;
            final TextView textName = ViewBindings.findChildViewById(view, R.id.text_name);
            if (textName != null) {
                // The root is cast only after both lookups succeed. A root that is not a
                // LinearLayout throws ClassCastException here.
                return new UserTagCommentRowBinding((LinearLayout) view, imageTagUser, textName);
            }
        }
        // Reached only when one of the two lookups returned null.
        final String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static UserTagCommentRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the parent can supply layout params. It is added
        // explicitly when attachToParent is true, which needs a non-null parent.
        final View root = inflater.inflate(R.layout.row_user_tag_comment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
