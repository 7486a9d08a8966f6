package com.talvarex.evrorex.newstoryreader

import android.content.Context
import androidx.compose.foundation.layout.n2_2
import androidx.compose.foundation.layout.u1_2
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.platform.p0_2
import coil.compose.t_2
import kotlin.jvm.functions.Function4
import s1.i_2
import u6.g_2

/**
 * This is lazy-list item content that draws items[index] as an image of the given width and
 * height, padded by the layout's top and bottom margins.
 */
class ItemImageContent(
    private val items: List<StoryModel.Component.Item>,
    private val width: Float,
    private val height: Float,
    private val layout : StoryModel.ComponentLayout?
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var changed = changed
        // Bits 6 (scope) and 48 (index) are filled in only while still zero, from
        // composer.X(scope) and composer.d(index).
        if ((changed and 6) == 0) {
            changed =
                changed or (if (composer.X(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            changed =
                changed or (if (composer.d(index)) 32 else 16)
        }
        // 147 is 128+16+2+1. The first argument is false only when those bits equal exactly 146,
        // meaning bits 128, 16 and 2 are set and bit 1 is clear.
        if (composer.r(
                (changed and 147) != 146,
                1 and changed
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // index must be within items, or an IndexOutOfBoundsException is thrown.
            val item = items[index]
            composer.Y(275902973)
            val sizeModifier = n2_2.i(
                n2_2.u(androidx.compose.ui.o_2.a_5, width),
                height
            )
            // A missing layout, margin or side value gives 0f padding on that side.
            val paddedModifier = u1_2.r(
                sizeModifier,
                0f,
                i_2.g(layout?.margin?.top?.toFloat() ?: 0f),
                0f,
                i_2.g(layout?.margin?.bottom?.toFloat() ?: 0f),
                5,
                null
            )
            t_2.b(
                t6.g_2.a_2(composer.p(p0_2.g()) as Context)
                    .d(item.url)
                    .c(true)
                    .g(t6.b_2.ENABLED)
                    .q(g_2.FILL)
                    .a(),
                item.caption,
                paddedModifier,
                null,
                null,
                null,
                androidx.compose.ui.layout.h_2.a.a(),
                0f,
                null,
                0,
                false,
                null,
                composer,
                1572864,
                0,
                4024
            )
            composer.S()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.O()
        }
    }

}
