package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager turned into a vertical pager: pages are shifted by the transformer below, and touch
 * coordinates are swapped so the horizontal paging logic responds to vertical swipes.
 */
public class VideoVerticalPager extends ViewPager {
    public VideoVerticalPager(Context context) {
        super(context);
        configure();
    }

    public VideoVerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    private void configure() {
        // The true argument reverses the drawing order of pages.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);
                // Cancels ViewPager's horizontal offset so the page stays put horizontally. It is
                // then moved vertically by the same fraction, e.g. position 0.5 on a 1000 px tall
                // page gives translationY 500.
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    // Swaps the X and Y coordinates, scaled to the view's dimensions
    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        // Scales rather than just swapping, so a point keeps its fraction of the view. E.g. on
        // 1080x1920, (1080, 0) becomes (0, 1920). Applying the mapping twice returns the original
        // point.
        float newX = (event.getY() / height) * width;
        float newY = (event.getX() / width) * height;

        event.setLocation(newX, newY);

        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(event));
        // The event was changed in place, so the second swap restores it.
        swapAxes(event); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapAxes(ev));
    }
}
