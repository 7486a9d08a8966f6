/*
 * Binds the user clips reader screen, a CoordinatorLayout holding a view pager, back and share
 * controls, magazine name and description texts, a progress text and the layouts around them. One
 * inflate overload inflates with no parent; the other can attach to a parent. Both go through
 * bind. bind looks up twelve required children in a fixed order and casts the root only once all
 * are found. It throws an exception naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindBold;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;

public final class UserClipsReaderBinding {
    /**
     * Root of the screen, returned by getRoot. It comes from the cast in bind, not from a lookup.
     */
    private final CoordinatorLayout rootView;

    public final ImageView currentClipShare;

    public final LinearLayout dummyView;

    public final ImageView imgBack;

    public final LinearLayout openReader;

    public final EvrorexTextViewHindRegular progressTxt;

    /**
     * The container found under R.id.readerContentLayout.
     */
    public final FrameLayout readerContentLayout;

    /**
     * The container found under R.id.readerProgreeLayout.
     */
    public final FrameLayout readerProgreeLayout;

    public final RelativeLayout shareLayout;

    public final LinearLayout shareUserClip;

    public final TextView txtDescription;

    public final EvrorexTextViewHindBold txtMagazineName;

    /**
     * The ViewPager found under R.id.userClipsViewPager, the last child bind resolves.
     */
    public final ViewPager userClipsViewPager;

    private UserClipsReaderBinding(
            CoordinatorLayout rootView,
            ImageView currentClipShare,
            LinearLayout dummyView,
            ImageView imgBack,
            LinearLayout openReader,
            EvrorexTextViewHindRegular progressTxt,
            FrameLayout readerContentLayout,
            FrameLayout readerProgreeLayout,
            RelativeLayout shareLayout,
            LinearLayout shareUserClip,
            TextView txtDescription,
            EvrorexTextViewHindBold txtMagazineName,
            ViewPager userClipsViewPager
    ) {
        this.rootView = rootView;
        this.currentClipShare = currentClipShare;
        this.dummyView = dummyView;
        this.imgBack = imgBack;
        this.openReader = openReader;
        this.progressTxt = progressTxt;
        this.readerContentLayout = readerContentLayout;
        this.readerProgreeLayout = readerProgreeLayout;
        this.shareLayout = shareLayout;
        this.shareUserClip = shareUserClip;
        this.txtDescription = txtDescription;
        this.txtMagazineName = txtMagazineName;
        this.userClipsViewPager = userClipsViewPager;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static UserClipsReaderBinding bind(View view) {
        // viewId is updated before each of the twelve lookups, so when one returns null the
        // exception below names exactly that child.
        int viewId = R.id.currentClipShare;
        // The lookup order is currentClipShare, dummy_view, imgBack, openReader, progressTxt,
        // readerContentLayout, readerProgreeLayout, share_layout, shareUserClip, txtDescription,
        // txtMagazineName, then userClipsViewPager. Each nested if continues only when the
        // previous child was found.
        final ImageView currentClipShare = ViewBindings.findChildViewById(view, R.id.currentClipShare);
        if (currentClipShare != null) {
            viewId = R.id.dummy_view;
            final LinearLayout dummyView = ViewBindings.findChildViewById(view, R.id.dummy_view);
            if (dummyView != null) {
                viewId = R.id.imgBack;
                final ImageView imgBack = ViewBindings.findChildViewById(view, R.id.imgBack);
                if (imgBack != null) {
                    viewId = R.id.openReader;
                    final LinearLayout openReader = ViewBindings.findChildViewById(view, R.id.openReader);
                    if (openReader != null) {
                        viewId = R.id.progressTxt;
                        final EvrorexTextViewHindRegular progressTxt = ViewBindings.findChildViewById(view, R.id.progressTxt);
                        if (progressTxt != null) {
                            viewId = R.id.readerContentLayout;
                            final FrameLayout readerContentLayout = ViewBindings.findChildViewById(view, R.id.readerContentLayout);
                            if (readerContentLayout != null) {
                                viewId = R.id.readerProgreeLayout;
                                final FrameLayout readerProgreeLayout = ViewBindings.findChildViewById(view, R.id.readerProgreeLayout);
                                if (readerProgreeLayout != null) {
                                    viewId = R.id.share_layout;
                                    final RelativeLayout shareLayout = ViewBindings.findChildViewById(view, R.id.share_layout);
                                    if (shareLayout != null) {
                                        viewId = R.id.shareUserClip;
                                        final LinearLayout shareUserClip = ViewBindings.findChildViewById(view, R.id.shareUserClip);
                                        if (shareUserClip != null) {
                                            viewId = R.id.txtDescription;
                                            final TextView txtDescription = ViewBindings.findChildViewById(view, R.id.txtDescription);
                                            if (txtDescription != null) {
                                                viewId = R.id.txtMagazineName;
                                                final EvrorexTextViewHindBold txtMagazineName = ViewBindings.findChildViewById(view, R.id.txtMagazineName);
                                                if (txtMagazineName != null) {
                                                    viewId = R.id.userClipsViewPager;
                                                    final ViewPager userClipsViewPager = ViewBindings.findChildViewById(view, R.id.userClipsViewPager);
                                                    if (userClipsViewPager != null) {
                                                        // The root is cast only at the end, because
                                                        // findChildViewById searches below the given view
                                                        // and never returns the root itself. A root that is
                                                        // not a CoordinatorLayout throws ClassCastException
                                                        // here, after all twelve children were found.
                                                        return new UserClipsReaderBinding((CoordinatorLayout) view, currentClipShare, dummyView, imgBack, openReader, progressTxt, readerContentLayout, readerProgreeLayout, shareLayout, shareUserClip, txtDescription, txtMagazineName, userClipsViewPager);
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
        // For example, if the first seven children are found but share_layout is absent, viewId
        // holds R.id.share_layout, and the message ends with that id's resource name.
        final String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Convenience overload that inflates with no parent and never attaches. With a null parent,
     * LayoutInflater does not build layout params from the root's layout attributes.
     */
    public static UserClipsReaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static UserClipsReaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached, so a non-null parent only supplies layout params. Attaching
        // happens in the step below.
        final View root = inflater.inflate(R.layout.activity_user_clips_reader, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true; a null parent here throws at addView.
            parent.addView(root);
        }
        return bind(root);
    }
}
