/*
 * Binds the blocked-users screen. Its views are a back button, content area, toolbar, list,
 * progress frame, shadow view and two text views under a RelativeLayout root. bind looks up each
 * child in turn and returns a binding only when all eight are found. The inflate overloads inflate
 * activity_blocked_list_user, optionally attach it, and delegate to bind.
 */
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

public final class ActivityBlockedListUserBinding {
    public final ImageView backButton;
    public final RelativeLayout contentLayout;
    public final EvrorexTextViewHindSemiBold followText;
    public final FrameLayout progressLayout;
    public final RecyclerView blockedUserList;
    /**
     * Declared among the public fields but private; read it through getRootView, which returns the
     * view bind received.
     */
    private final RelativeLayout rootView;
    /**
     * Typed as plain View, so bind applies no cast and a view of any class with this id satisfies
     * the lookup.
     */
    public final View shadowView;
    public final Toolbar toolbar;
    public final EvrorexTextViewHindSemiBold noBlockedUserText;

    /**
     * A private constructor fed positionally from bind. followText and noBlockedUserText share a
     * type, as do rootView and contentLayout, so a swap between them compiles unnoticed.
     */
    private ActivityBlockedListUserBinding(RelativeLayout rootView, ImageView backButton,
            RelativeLayout contentLayout, EvrorexTextViewHindSemiBold followText,
            FrameLayout progressLayout, RecyclerView blockedUserList, View shadowView, Toolbar toolbar,
            EvrorexTextViewHindSemiBold noBlockedUserText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.contentLayout = contentLayout;
        this.followText = followText;
        this.progressLayout = progressLayout;
        this.blockedUserList = blockedUserList;
        this.shadowView = shadowView;
        this.toolbar = toolbar;
        this.noBlockedUserText = noBlockedUserText;
    }

    /**
     * Children are resolved in the order written. id keeps the id of the latest lookup, so the
     * exception reports the first missing one. A new lookup needs its own id assignment placed
     * before it.
     */
    public static ActivityBlockedListUserBinding bind(View view) {
        int id = R.id.back;
        // The cast assumes the layout declares back as an ImageView. A different class throws
        // ClassCastException, not the missing-view exception.
        ImageView backButton = (ImageView) ViewBindings.findChildViewById(view, id);
        if (backButton != null) {
            id = R.id.content_layout;
            RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (contentLayout != null) {
                id = R.id.follow_text;
                EvrorexTextViewHindSemiBold followText = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(view, id);
                if (followText != null) {
                    id = R.id.frameProgressLayout;
                    FrameLayout progressLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
                    if (progressLayout != null) {
                        id = R.id.list_block;
                        RecyclerView blockedUserList = (RecyclerView) ViewBindings.findChildViewById(view, id);
                        if (blockedUserList != null) {
                            id = R.id.shadow_view;
                            View shadowView = ViewBindings.findChildViewById(view, id);
                            if (shadowView != null) {
                                id = R.id.toolbar;
                                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                                if (toolbar != null) {
                                    id = R.id.tv_no_blocked_user;
                                    EvrorexTextViewHindSemiBold noBlockedUserText = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(view, id);
                                    if (noBlockedUserText != null) {
                                        // The root is cast only after all lookups pass, so bind
                                        // expects the RelativeLayout root of this layout.
                                        return new ActivityBlockedListUserBinding((RelativeLayout) view,
                                                backButton, contentLayout, followText,
                                                progressLayout, blockedUserList, shadowView, toolbar,
                                                noBlockedUserText);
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
     * With a null parent, no layout params are built for the root from its XML layout attributes
     * and nothing is attached. The caller must place the root returned by getRootView.
     */
    public static ActivityBlockedListUserBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ActivityBlockedListUserBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Attaching happens only when attachToParent is true, and then viewGroup must not be null.
        View root = layoutInflater.inflate(R.layout.activity_blocked_list_user, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // bind runs after any attaching. If a child is missing, the root has already been added to
        // viewGroup when the exception is thrown.
        return bind(root);
    }

    /**
     * Returns the exact view given to bind, typed as RelativeLayout.
     */
    public RelativeLayout getRootView() {
        return this.rootView;
    }
}
