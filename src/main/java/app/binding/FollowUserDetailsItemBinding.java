package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references to the views of follow_user_details_item. Only bind calls the private
 * constructor, and it passes only non-null views, so every field is set once an instance exists.
 */
public final class FollowUserDetailsItemBinding {
    private final LinearLayout rootView;
    public final Button followButton;
    public final ImageView followProfilePic;
    public final EvrorexTextViewHindRegular followUsername;
    public final EvrorexTextViewHindRegular followUsernameStatus;
    public final LinearLayout itemLayout;
    public final View separatorView;

    private FollowUserDetailsItemBinding(LinearLayout rootView, Button followButton, ImageView followProfilePic,
            EvrorexTextViewHindRegular followUsername,
            EvrorexTextViewHindRegular followUsernameStatus, LinearLayout itemLayout, View separatorView) {
        this.rootView = rootView;
        this.followButton = followButton;
        this.followProfilePic = followProfilePic;
        this.followUsername = followUsername;
        this.followUsernameStatus = followUsernameStatus;
        this.itemLayout = itemLayout;
        this.separatorView = separatorView;
    }

    /**
     * Looks up each required child in a fixed order. id always holds the id of the latest lookup,
     * so the exception at the end names the first view that came back null. Any new lookup needs
     * its own id assignment just before it.
     */
    public static FollowUserDetailsItemBinding bind(View view) {
        int id = R.id.follow_button;
        Button followButton = (Button) ViewBindings.findChildViewById(view, id);
        if (followButton != null) {
            id = R.id.follow_profile_pic;
            ImageView followProfilePic = (ImageView) ViewBindings.findChildViewById(view, id);
            if (followProfilePic != null) {
                id = R.id.follow_username;
                EvrorexTextViewHindRegular followUsername = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(view, id);
                if (followUsername != null) {
                    id = R.id.follow_username_status;
                    EvrorexTextViewHindRegular followUsernameStatus = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(view, id);
                    if (followUsernameStatus != null) {
                        // The root is also exposed as itemLayout, so both fields hold the same
                        // object. This cast throws ClassCastException if the root is not a
                        // LinearLayout, and that happens before the separator lookup.
                        LinearLayout itemLayout = (LinearLayout) view;
                        id = R.id.view;
                        View separatorView = ViewBindings.findChildViewById(view, id);
                        if (separatorView != null) {
                            return new FollowUserDetailsItemBinding(itemLayout, followButton, followProfilePic, followUsername,
                                    followUsernameStatus, itemLayout, separatorView);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The message names the resource whose id is
        // still held.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FollowUserDetailsItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Passing viewGroup with attachToRoot false still lets the root pick up layout params from
        // the parent. Attaching happens separately, only when attachToParent is true, and then viewGroup must
        // not be null.
        View root = layoutInflater.inflate(R.layout.follow_user_details_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRootView() {
        return this.rootView;
    }
}
