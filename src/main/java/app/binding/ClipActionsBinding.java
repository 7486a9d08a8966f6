/*
 * Gives typed access to the clip action controls: a post-clips and a save-to-clips text, two info
 * images and their two containing layouts. The binding is built only from a view the caller
 * already holds, through bind. bind looks up the six children by id and returns the binding, or
 * throws an exception naming the first id that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;

public final class ClipActionsBinding {
    /**
     * Set from the root view after the cast in bind.
     */
    private final LinearLayout rootView;

    public final TextView imgPostClips;

    public final TextView imgSaveToClips;

    public final ImageView info;

    public final ImageView info1;

    public final RelativeLayout layoutPostClips;

    public final RelativeLayout layoutSaveToClips;

    private ClipActionsBinding(
            LinearLayout rootView,
            TextView imgPostClips,
            TextView imgSaveToClips,
            ImageView info,
            ImageView info1,
            RelativeLayout layoutPostClips,
            RelativeLayout layoutSaveToClips
    ) {
        this.rootView = rootView;
        this.imgPostClips = imgPostClips;
        this.imgSaveToClips = imgSaveToClips;
        this.info = info;
        this.info1 = info1;
        this.layoutPostClips = layoutPostClips;
        this.layoutSaveToClips = layoutSaveToClips;
    }

    public static ClipActionsBinding bind(View view) {
        // The lookup order is imgPostClips, imgSaveToClips, info, info1, layoutPostClips, then
        // layoutSaveToClips. viewId follows each step, so a null lookup leaves it pointing at the
        // child that was not found.
        int viewId = R.id.imgPostClips;
        final TextView imgPostClips = ViewBindings.findChildViewById(view, R.id.imgPostClips);
        if (imgPostClips != null) {
            viewId = R.id.imgSaveToClips;
            final TextView imgSaveToClips = ViewBindings.findChildViewById(view, R.id.imgSaveToClips);
            if (imgSaveToClips != null) {
                viewId = R.id.info;
                final ImageView info = ViewBindings.findChildViewById(view, R.id.info);
                if (info != null) {
                    viewId = R.id.info1;
                    final ImageView info1 = ViewBindings.findChildViewById(view, R.id.info1);
                    if (info1 != null) {
                        viewId = R.id.layoutPostClips;
                        final RelativeLayout layoutPostClips = ViewBindings.findChildViewById(view, R.id.layoutPostClips);
                        if (layoutPostClips != null) {
                            viewId = R.id.layoutSaveToClips;
                            final RelativeLayout layoutSaveToClips = ViewBindings.findChildViewById(view, R.id.layoutSaveToClips);
                            if (layoutSaveToClips != null) {
                                // The root cast comes last, after all six children are found. So a
                                // root that is not a LinearLayout throws ClassCastException only
                                // when every lookup has succeeded.
                                return new ClipActionsBinding((LinearLayout) view, imgPostClips, imgSaveToClips, info, info1, layoutPostClips, layoutSaveToClips);
                            }
                        }
                    }
                }
            }
        }
        // For example, with both texts found but no info image, viewId still holds R.id.info, and
        // the message ends with its resource name.
        final String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
