/*
 * Drives a PaginationScrollListener subclass over a real RecyclerView laid out under Robolectric,
 * counting its loadMore calls and recording what its constructor callback receives. Twenty rows of
 * 100 pixels are laid out in a 400 by 500 frame, so only rows 0 to 4 show at first, and bringing
 * row 19 into view is the scroll to the end. The isLoading and isLastPage flags are flipped
 * between direct onScrolled calls, and neither call may change the load count.
 */
package com.talvarex.evrorex

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The feeds load their next page when the list is scrolled to its end, unless a load runs or no page is left. */
@RunWith(RobolectricTestRunner::class)
class PaginationScrollListenerTest {

    /**
     * Adapter with a fixed row count; each row is a TextView 100 pixels high, so the number of
     * visible rows follows from the list's height.
     */
    private class Items(private val count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 100 }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = "item $position"
        }

        override fun getItemCount() = count
    }

    /**
     * Adds each Boolean that the base class hands its callback to the shared list, and counts
     * loads instead of fetching anything.
     */
    private class Feed(manager: LinearLayoutManager, dragging: MutableList<Boolean>) :
        PaginationScrollListener(manager, { dragging.add(it) }) {
        var loads = 0
        override var isLoading = false
        override var isLastPage = false
        override fun loadMore() {
            loads++
        }
    }

    private fun list(): Pair<RecyclerView, LinearLayoutManager> {
        val recycler = RecyclerView(RuntimeEnvironment.getApplication())
        val manager = LinearLayoutManager(recycler.context)
        recycler.layoutManager = manager
        recycler.adapter = Items(20)
        layout(recycler)
        return recycler to manager
    }

    private fun layout(recycler: RecyclerView) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 400, 500)
    }

    @Test
    fun loadsTheNextPageOnlyAtTheEndOfTheList() {
        val (recycler, manager) = list()
        val dragging = mutableListOf<Boolean>()
        val feed = Feed(manager, dragging)
        recycler.addOnScrollListener(feed)

        feed.onScrolled(recycler, 0, 10)
        assertEquals("the first screen is not the end", 0, feed.loads)

        // Row 19 comes into view through a layout pass, not a direct onScrolled call, so the next
        // assertion depends on the list reporting that scroll to the listener.
        manager.scrollToPosition(19)
        layout(recycler)
        assertEquals("the list reports its scroll to the end", 1, feed.loads)

        feed.isLoading = true
        feed.onScrolled(recycler, 0, 10)
        feed.isLoading = false
        feed.isLastPage = true
        feed.onScrolled(recycler, 0, 10)
        assertEquals("no load while one runs or after the last page", 1, feed.loads)

        feed.onScrollStateChanged(recycler, RecyclerView.SCROLL_STATE_DRAGGING)
        feed.onScrollStateChanged(recycler, RecyclerView.SCROLL_STATE_SETTLING)
        assertEquals(listOf(false, true, false), dragging)
        assertTrue(manager.findFirstVisibleItemPosition() > 0)
    }
}
