/*
 * Wraps the block-user row layout in one object with typed fields for its button, profile image,
 * username text and separator. inflate builds the view tree and hands it to bind. bind looks up
 * each required child by id in a fixed order, then either builds the binding or throws an
 * exception naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class BlockUserItemBinding {
    /**
     * Root of the row, returned by getRoot; bind passes the same object in again as linearLayout.
     */
    private final LinearLayout rootView;

    public final Button blockButton;

    public final ImageView blockProfilePic;

    public final EvrorexTextViewHindRegular blockUsername;

    public final LinearLayout linearLayout;

    /**
     * Holds the child found under R.id.view, which bind calls separator.
     */
    public final View view;

    private BlockUserItemBinding(
            LinearLayout rootView,
            Button blockButton,
            ImageView blockProfilePic,
            EvrorexTextViewHindRegular blockUsername,
            LinearLayout linearLayout,
            View view
    ) {
        this.rootView = rootView;
        this.blockButton = blockButton;
        this.blockProfilePic = blockProfilePic;
        this.blockUsername = blockUsername;
        this.linearLayout = linearLayout;
        this.view = view;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static BlockUserItemBinding bind(View view) {
        // viewId is set before each lookup, so when a lookup returns null it still holds the id
        // that failed. For example, with the button and picture present but no username, it holds
        // R.id.block_username.
        int viewId = R.id.block_button;
        final Button blockButton = ViewBindings.findChildViewById(view, R.id.block_button);
        if (blockButton != null) {
            viewId = R.id.block_profile_pic;
            final ImageView blockProfilePic = ViewBindings.findChildViewById(view, R.id.block_profile_pic);
            if (blockProfilePic != null) {
                viewId = R.id.block_username;
                final EvrorexTextViewHindRegular blockUsername = ViewBindings.findChildViewById(view, R.id.block_username);
                if (blockUsername != null) {
                    // The root is taken by cast rather than by lookup, because findChildViewById
                    // searches only below the view it is given. A root that is not a LinearLayout
                    // throws ClassCastException here.
                    final LinearLayout linearLayout = (LinearLayout) view;
                    viewId = R.id.view;
                    final View separator = ViewBindings.findChildViewById(view, R.id.view);
                    if (separator != null) {
                        return new BlockUserItemBinding(linearLayout, blockButton, blockProfilePic, blockUsername, linearLayout, separator);
                    }
                }
            }
        }
        // Reached only after a null lookup. getResourceName turns the id into package:type/entry
        // form for the message.
        final String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static BlockUserItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the parent can still supply layout params. Adding is done
        // explicitly below, and a null parent with attachToParent true fails at addView.
        final View root = inflater.inflate(R.layout.block_user_details_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
