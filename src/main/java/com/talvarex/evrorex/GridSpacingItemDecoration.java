/*
 * RecyclerView decoration that splits a fixed spacing across grid columns so every gap between
 * neighbouring cells totals spacing, optionally with outer margins, while the first
 * leadingItemCount adapter items get no offsets.
 */
package com.talvarex.evrorex;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int leadingItemCount;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int leadingItemCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.leadingItemCount = leadingItemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Example with spanCount 3, spacing 12 and includeEdge: columns get left/right 12/4, 8/8,
        // 4/12, so each inner gap is 4+8=12; without edges they get 0/8, 4/4, 8/0. Integer
        // division truncates, and spanCount 0 throws ArithmeticException.
        int position = parent.getChildAdapterPosition(view) - leadingItemCount; // Adjust position
        if (position >= 0) {
            int column = position % spanCount;
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
