package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references to the views of activity_blocked_list_user. The root is a RelativeLayout, and
 * eight children are required.
 */
public final class ActivityBlockedListUserBinding {
    public final ImageView backButton;
    public final RelativeLayout contentLayout;
    public final EvrorexTextViewHindSemiBold followText;
    public final FrameLayout progressLayout;
    public final RecyclerView blockedUserList;
    private final RelativeLayout rootView;
    public final View shadowView;
    public final Toolbar toolbar;
    public final EvrorexTextViewHindSemiBold noBlockedUserText;

    private ActivityBlockedListUserBinding(RelativeLayout relativeLayout, ImageView imageView,
            RelativeLayout relativeLayout2, EvrorexTextViewHindSemiBold evrorexTextViewHindSemiBold,
            FrameLayout frameLayout, RecyclerView recyclerView, View view, Toolbar toolbar,
            EvrorexTextViewHindSemiBold evrorexTextViewHindSemiBold2) {
        this.rootView = relativeLayout;
        this.backButton = imageView;
        this.contentLayout = relativeLayout2;
        this.followText = evrorexTextViewHindSemiBold;
        this.progressLayout = frameLayout;
        this.blockedUserList = recyclerView;
        this.shadowView = view;
        this.toolbar = toolbar;
        this.noBlockedUserText = evrorexTextViewHindSemiBold2;
    }

    /**
     * Children are resolved in the order written. id keeps the id of the latest lookup, so the
     * exception reports the first missing one. A new lookup needs its own id assignment placed
     * before it.
     */
    public static ActivityBlockedListUserBinding bind(View view) {
        int id = R.id.back;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.content_layout;
            RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (relativeLayout != null) {
                id = R.id.follow_text;
                EvrorexTextViewHindSemiBold evrorexTextViewHindSemiBold = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(view, id);
                if (evrorexTextViewHindSemiBold != null) {
                    id = R.id.frameProgressLayout;
                    FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
                    if (frameLayout != null) {
                        id = R.id.list_block;
                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                        if (recyclerView != null) {
                            id = R.id.shadow_view;
                            // shadow_view is kept as a plain View with no cast. Any view type at
                            // that id is accepted, and only its absence fails.
                            View a2 = ViewBindings.findChildViewById(view, id);
                            if (a2 != null) {
                                id = R.id.toolbar;
                                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                                if (toolbar != null) {
                                    id = R.id.tv_no_blocked_user;
                                    EvrorexTextViewHindSemiBold evrorexTextViewHindSemiBold2 = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(view, id);
                                    if (evrorexTextViewHindSemiBold2 != null) {
                                        // The root is cast only after all children were found. A
                                        // root of the wrong type gives ClassCastException, not the
                                        // missing-view exception.
                                        return new ActivityBlockedListUserBinding((RelativeLayout) view,
                                                imageView, relativeLayout, evrorexTextViewHindSemiBold,
                                                frameLayout, recyclerView, a2, toolbar,
                                                evrorexTextViewHindSemiBold2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one lookup returned null. It names the id still held.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and never attaches. Any placement is up to the caller.
     */
    public static ActivityBlockedListUserBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ActivityBlockedListUserBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Attaching happens only when attachToParent is true, and then viewGroup must not be null.
        View inflate = layoutInflater.inflate(R.layout.activity_blocked_list_user, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public RelativeLayout getRootView() {
        return this.rootView;
    }
}
