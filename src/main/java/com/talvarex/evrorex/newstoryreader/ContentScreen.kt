package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.talvarex.evrorex.ReaderCallback
import com.talvarex.evrorex.compose.components.subscribeCancelItem
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3

/**
 * This lazy-list item shows subscribeCancelItem with text and wires its click to
 * callback.onShareRequested().
 */
class ContentScreen(
    private val callback: ReaderCallback,
    private val text: String
) : Function3<LazyItemScope, Composer, Int, Unit> {
    private fun requestShare(callback: ReaderCallback?) {
        // The lambda passes the captured it2, which is always the constructor's callback.
        callback!!.onShareRequested()
    }

    override fun invoke(
        item: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Emission is skipped when changed masked with 17 equals 16 and composer.k() is true.
        // Otherwise it emits inside the trace bracket.
        if ((changed and 17) == 16 && composer.k()) {
            composer.O()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1216016164,
                    changed,
                    -1,
                    "com.talvarex.evrorex.newstoryreader.MyAppContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ArticleScreenView.kt:1102)"
                )
            }
            composer.Y(1918957884)
            val invalid2 =
                composer.G(callback)
            val it2 = callback
            var v2 = composer.E()
            // Remember the click handler until the callback instance changes
            if (invalid2 || v2 === Composer.Companion.a()) {
                v2 = { requestShare(it2) }
                composer.v(v2)
            }
            // The remembered slot holds only this lambda once written, and that is what makes the
            // cast hold.
            val callback = v2 as Function0<Unit>
            composer.S()
            subscribeCancelItem(callback, text, composer, 0, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
