/*
 * Provides a ViewGroup holding one invisible view with an oval background, created in the
 * constructor except in the layout editor. Measurement sizes that child as a square whose side is
 * a quarter of the group's diagonal, and layout places it at the offsets passed to onLayout.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RevealColorView extends ViewGroup {

    private View contentView;
    private ShapeDrawable circleBackground;

    public RevealColorView(Context context) {
        this(context, null);
    }

    public RevealColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor the constructor returns here, so no child view is created.
        if (isInEditMode())
            return;

        contentView = new View(context);
        addView(contentView);

        circleBackground = new ShapeDrawable(new OvalShape());

        contentView.setBackgroundDrawable(circleBackground);
        contentView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        // Example: a 300x400 group has diagonal 500, so the child is measured at exactly 125x125.
        final double diagonal = Math.sqrt(width * width + height * height);
        final float radius = (float) diagonal * 2.0f / 8.0f;
        final int circleMeasureSpecification = MeasureSpec.makeMeasureSpec((int) radius, MeasureSpec.EXACTLY);
        contentView.measure(circleMeasureSpecification, circleMeasureSpecification);
    }
}
