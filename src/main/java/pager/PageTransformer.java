package pager;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The clip pagers' carousel: the page in the middle is shown at full size and its neighbours,
 * peeking in from the sides, a little smaller.
 */
public class PageTransformer implements ViewPager.PageTransformer {
    private static final float SIDE_SCALE = 0.9f;

    public PageTransformer(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        page.setScaleY(1f - (1f - SIDE_SCALE) * distance);
    }
}
