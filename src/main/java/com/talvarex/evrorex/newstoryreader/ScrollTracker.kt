/*
 * Collects scroll positions and toggles the header. Each value is compared with the previous one
 * held in scrollState and counted as a downward or upward move in the shared IntRefs. Once a count
 * exceeds 3, the header is hidden or shown and both counts reset.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.MutableIntState
import com.talvarex.evrorex.fragment.ArticleWebViewLayout.CoverListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ScrollTracker(
    private val scrollDownCount: Ref.IntRef,
    private val coverListener: CoverListener,
    private val onChanged: (Boolean) -> Unit,
    private val scrollUpCount: Ref.IntRef,
    private val scrollState: MutableIntState
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        println("qqq" + value + "  " + getIntState(scrollState))
        // An equal value takes the upward branch.
        if (value > getIntState(scrollState)) {
            println("qqqqqscrolldown")
            if (scrollDownCount.element > 3) {
                coverListener!!.setHeaderVisible(false)
                onChanged(false)
                scrollDownCount.element = 0
                scrollUpCount.element = 0
            }
            // The count rises after the check, so starting from zero the fifth downward move hides
            // the header and leaves the count at 1.
            scrollDownCount.element = scrollDownCount.element + 1
        } else {
            println("qqqqqscrollup")
            if (scrollUpCount.element > 3) {
                coverListener!!.setHeaderVisible(true)
                onChanged(true)
                scrollDownCount.element = 0
                scrollUpCount.element = 0
            }
            scrollUpCount.element = scrollUpCount.element + 1
        }
        setIntState(scrollState, value)
    }
}
