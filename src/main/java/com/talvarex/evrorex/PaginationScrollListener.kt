/*
 * Triggers paging for a RecyclerView with a linear layout. On each scroll it asks the subclass for
 * more items once the last item comes into view, unless a load is already running or there are no
 * further pages. It also reports through scrollCallback whether the user is dragging, starting
 * with false.
 */
package com.talvarex.evrorex

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val scrollCallback: (isDragging: Boolean) -> Unit
) : RecyclerView.OnScrollListener() {

    private var isDragging: Boolean = false

    init {
        scrollCallback(isDragging)
    }

    abstract val isLoading: Boolean
    abstract val isLastPage: Boolean
    protected abstract fun loadMore()

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        isDragging = newState == RecyclerView.SCROLL_STATE_DRAGGING
        scrollCallback(isDragging)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        // Example: 5 visible children from position 15 out of 20 items gives 20 >= 20, so loadMore
        // runs; a position of -1 means no visible item and is excluded.
        if (!isLastPage && !isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount
            && firstVisibleItemPosition >= 0
        ) {
            loadMore()
        }
    }
}
