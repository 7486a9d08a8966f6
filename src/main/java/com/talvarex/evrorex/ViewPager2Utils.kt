/*
 * Multiplies the touch slop of ViewPager2's inner RecyclerView by scaleFactor through reflection,
 * so a drag must travel farther before paging starts.
 */
package com.talvarex.evrorex

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.scaleTouchSlop(scaleFactor: Int) {
    // ViewPager2 keeps its inner RecyclerView in the package-private field "mRecyclerView"
    val recycler = ViewPager2::class.java.getDeclaredField("mRecyclerView").run {
        isAccessible = true
        get(this@scaleTouchSlop) as RecyclerView
    }

    // The scaling compounds, so calling this twice with 2 quadruples the slop.
    RecyclerView::class.java.getDeclaredField("mTouchSlop").apply {
        isAccessible = true
        val currentValue = get(recycler)
        set(recycler, (currentValue as Int) * scaleFactor)
    }
}
