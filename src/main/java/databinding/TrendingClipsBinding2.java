/*
 * inflate builds trending_clips_tabs with no parent and wraps its root, and the constructor looks
 * up the three views by id once. The root must be a LinearLayout or the cast throws. A missing id
 * leaves its field null. The caller must attach getRoot() itself, because inflating without a
 * parent drops the root's XML layout parameters.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talvarex.evrorex.R;

/**
 * Binding of trending_clips_tabs: the back button, the category tabs and the pager under them.
 */
public final class TrendingClipsBinding2 {
    private final LinearLayout rootView;

    public final ImageView backButton;

    public final TabLayout tabLayout;

    public final ViewPager viewPager;

    private TrendingClipsBinding2(LinearLayout rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.back_button);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TrendingClipsBinding2 inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.trending_clips_tabs, null, false);
        return new TrendingClipsBinding2((LinearLayout) root);
    }
}
