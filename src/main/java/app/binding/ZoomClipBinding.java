/*
 * Wraps the zoomed clip view, a RelativeLayout holding a close text and a ZoomImageView, in one
 * object. inflate builds the tree and calls bind, which finds both children by id or throws an
 * exception naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;
import com.talvarex.evrorex.views.ZoomImageView;

public final class ZoomClipBinding {
    private final RelativeLayout rootView;

    public final EvrorexTextViewHindRegular closeZoomView;

    /**
     * The ZoomImageView found under R.id.imgZoomClip.
     */
    public final ZoomImageView imgZoomClip;

    private ZoomClipBinding(RelativeLayout rootView, EvrorexTextViewHindRegular closeZoomView, ZoomImageView imgZoomClip) {
        this.rootView = rootView;
        this.closeZoomView = closeZoomView;
        this.imgZoomClip = imgZoomClip;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ZoomClipBinding bind(View view) {
        // viewId follows the lookups, so a missing close view is reported before the image is even
        // searched for. With the close view present but no image, the message names imgZoomClip.
        int viewId = R.id.closeZoomView;
        final EvrorexTextViewHindRegular closeZoomView = ViewBindings.findChildViewById(view, R.id.closeZoomView);
        if (closeZoomView != null) {
            viewId = R.id.imgZoomClip;
            final ZoomImageView imgZoomClip = ViewBindings.findChildViewById(view, R.id.imgZoomClip);
            if (imgZoomClip != null) {
                // The root cast happens last. A root that is not a RelativeLayout throws
                // ClassCastException only when both children exist.
                return new ZoomClipBinding((RelativeLayout) view, closeZoomView, imgZoomClip);
            }
        }
        // Reached only when a lookup returned null; getResourceName gives the package:type/entry
        // name for the message.
        final String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ZoomClipBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the parent can supply layout params. It is added
        // explicitly when attachToParent is true, which needs a non-null parent.
        final View root = inflater.inflate(R.layout.zoom_clip_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
