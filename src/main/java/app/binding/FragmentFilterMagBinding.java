/*
 * Binds the magazine-filter fragment, whose only required child is a RecyclerView under a
 * FrameLayout root. inflate inflates fragment_filter_mag and delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentFilterMagBinding {
    public final RecyclerView filterMagList;
    private final FrameLayout rootView;

    private FragmentFilterMagBinding(FrameLayout frameLayout, RecyclerView recyclerView) {
        this.rootView = frameLayout;
        this.filterMagList = recyclerView;
    }

    public static FragmentFilterMagBinding bind(View view) {
        // With a single lookup there is no id variable, so the resource id appears twice, here and
        // in the exception. Changing one without the other makes the message name the wrong view.
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.filterMagRecyclerview);
        if (recyclerView != null) {
            // The root is cast only after the list is found, so a root of another class throws
            // ClassCastException here.
            return new FragmentFilterMagBinding((FrameLayout) view, recyclerView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.filterMagRecyclerview)));
    }

    public static FragmentFilterMagBinding inflate(LayoutInflater layoutInflater,
            ViewGroup viewGroup, boolean attachToParent) {
        // Inflated unattached, then added to viewGroup only when attachToParent is true.
        View root = layoutInflater.inflate(R.layout.fragment_filter_mag, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public FrameLayout getRootView() {
        return this.rootView;
    }
}
