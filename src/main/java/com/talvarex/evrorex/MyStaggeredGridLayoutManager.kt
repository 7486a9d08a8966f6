/*
 * Staggered grid layout manager that allows vertical scrolling whenever its private canScroll
 * flag, which starts true, is set.
 */
package com.talvarex.evrorex

import androidx.recyclerview.widget.StaggeredGridLayoutManager

class MyStaggeredGridLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation) {
    private var canScroll = true

    override fun canScrollVertically(): Boolean {
        return canScroll
    }
}
