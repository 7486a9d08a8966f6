package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.talvarex.evrorex.ReaderCallback
import com.talvarex.evrorex.compose.components.SubscribeCancelItem

/**
 * This lazy-list item shows subscribeCancelItem with text and wires its click to
 * callback.onShareRequested().
 */
class ContentScreen(
    private val callback: ReaderCallback,
    private val text: String
) {
    private fun requestShare(callback: ReaderCallback?) {
        // The click handler always passes the constructor's callback.
        callback!!.onShareRequested()
    }

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Remember the click handler until the callback instance changes
        val onClick = remember(callback) { { requestShare(callback) } }
        SubscribeCancelItem(onClick, text)
    }

}
