/*
 * Reads the page count from the pager's adapter on every measure and draw, so with no pager or
 * adapter there are no dots and only padding is measured. setViewPager makes this view the pager's
 * page listener, and onPageSelected then stores the index and redraws. The row is centred in the
 * view's full width.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A row of dots under a ViewPager, one a page; the dot of the current page is filled. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int mExtraSpacing;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four density-independent pixels: at density 2 the radius is 8 px and the outline is 8/3
        // px wide.
        radius = 4 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
    }

    /** Space in pixels added between two dots. */
    public void setmExtraSpacing(int extraSpacing) {
        mExtraSpacing = extraSpacing;
        requestLayout();
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the earlier pager first, so a replaced pager no longer moves the filled
        // dot.
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Each dot takes 2r and each gap r plus the extra spacing; with r 8, three pages and no
        // spacing that is 48 + 16 = 64, plus padding and 2 pixels; resolveSize lets the parent's
        // spec cap or fix it.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * (radius + mExtraSpacing)) + getPaddingLeft() + getPaddingRight() + 2;
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        float step = 3 * radius + mExtraSpacing;
        // Centres the row width from onMeasure in the actual width; with width 66 and row 64,
        // start is 1 + 8 = 9, giving centres 9, 33 and 57 (step 24).
        float start = (getWidth() - (count * 2 * radius + Math.max(0, count - 1) * (radius + mExtraSpacing))) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float x = start + i * step;
            // The current dot is filled white first, then every dot gets the grey outline over it.
            if (i == currentPage) canvas.drawCircle(x, y, radius, fillPaint);
            canvas.drawCircle(x, y, radius, strokePaint);
        }
    }

    /**
     * Empty, so the filled dot jumps on selection rather than following a drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
