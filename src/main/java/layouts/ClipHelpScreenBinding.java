/*
 * Binds the clip help screen layout, whose back button, close text and help list must all be
 * present. bind looks the three views up in order and throws, naming the first one that is
 * missing. The inflate overloads inflate the layout and pass it to bind.
 */
package layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.talvarex.evrorex.R;

/**
 * Binding of clip_help_screen: the back button, the close text and the help list, all required,
 * under a RelativeLayout root.
 */
public final class ClipHelpScreenBinding {
    private final RelativeLayout rootView;

    public final ImageView backButton;

    public final TextView closeText;

    public final RecyclerView helpList;

    private ClipHelpScreenBinding(RelativeLayout rootView, ImageView backButton, TextView closeText, RecyclerView helpList) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.closeText = closeText;
        this.helpList = helpList;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ClipHelpScreenBinding bind(View view) {
        // viewId always holds the id last looked up, so when a lookup fails it names the view that
        // was missing. For example, a missing close_text gives "Missing required view with ID:"
        // followed by close_text's resource name.
        int viewId = R.id.back_button;
        final ImageView backButton = ViewBindings.findChildViewById(view, viewId);
        if (backButton != null) {
            viewId = R.id.close_text;
            final TextView closeText = ViewBindings.findChildViewById(view, viewId);
            if (closeText != null) {
                viewId = R.id.help_list;
                final RecyclerView helpList = ViewBindings.findChildViewById(view, viewId);
                if (helpList != null) {
                    // The view passed in must be a RelativeLayout, or this cast throws.
                    return new ClipHelpScreenBinding((RelativeLayout) view, backButton, closeText, helpList);
                }
            }
        }
        final String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ClipHelpScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ClipHelpScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching and then added by hand. parent must be non-null
        // when attachToParent is true, or addView fails.
        final View root = inflater.inflate(R.layout.clip_help_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
