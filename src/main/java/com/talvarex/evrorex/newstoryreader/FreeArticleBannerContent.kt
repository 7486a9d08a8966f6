package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.h1_2
import androidx.compose.foundation.h_2
import androidx.compose.foundation.layout.e0_2
import androidx.compose.foundation.layout.g2_2
import androidx.compose.foundation.layout.j2_2
import androidx.compose.foundation.layout.l2_2
import androidx.compose.foundation.layout.n2_2
import androidx.compose.foundation.layout.q2_2
import androidx.compose.foundation.text.b0_2
import androidx.compose.material.d0_2
import androidx.compose.material.h0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.j_2
import androidx.compose.runtime.s5_2
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.e_2
import androidx.compose.ui.graphics.u1_2
import androidx.compose.ui.graphics.w1_2
import androidx.compose.ui.k_2
import androidx.compose.ui.node.g_2
import c1.a_2
import c1.d_2
import com.talvarex.evrorex.R
import e1.f3_2
import kotlin.jvm.functions.Function2
import s1.i_2
import s1.y_2

/**
 * This banner shows an icon, a message and, only when forceFree is true, a button that calls
 * onClick, with a divider above and below.
 */
class FreeArticleBannerContent(
    private val forceFree: Boolean,
    private val articleCount: Int,
    private val onClick: () -> Unit
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // It returns without emitting anything when the low two bits of changed equal 2 and
        // composer.k() is true.
        if ((changed and 3) == 2 && composer.k()) {
            composer.O()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                814819682,
                changed,
                -1,
                "com.talvarex.evrorex.newstoryreader.FreeArticleLayout.<anonymous>.<anonymous> (ArticleScreenView.kt:871)"
            )
        }
        // Every modifier chain below starts from this same base value.
        val baseModifier = androidx.compose.ui.o_2.a_5
        // Bordered column on the card background colour
        val columnModifier = h_2.d(
            androidx.compose.foundation.o_2.h(
                n2_2.h(baseModifier, 0f, 1, null),
                i_2.g(0.3f),
                w1_2.d(0xFFF2F2F2),
                getArticleCache()
            ),
            a_2.a(R.color.card_background_color, composer, 6),
            null,
            2,
            null
        )
        val alignment = e_2.a
        val horizontalAlignment = alignment.k()
        val arrangement = androidx.compose.foundation.layout.i_2.a
        val verticalArrangement = arrangement.e()
        val columnPolicy = e0_2.a(verticalArrangement, horizontalAlignment, composer, 54)
        // The stored hash is rewritten only when columnUpdater.g() is true or the stored value
        // differs from this one. The row repeats the same pattern.
        val columnHash = j_2.b(composer, 0).hashCode()
        val columnLocals = composer.t()
        val columnMaterialized = k_2.e(composer, columnModifier)
        val node = g_2.V
        val columnFactory = node.a()
        if (composer.l() == null) {
            j_2.d()
        }
        // Emit the column's layout node
        composer.J()
        if (composer.g()) {
            composer.N(columnFactory)
        } else {
            composer.u()
        }
        val columnUpdater = s5_2.a(composer)
        s5_2.b(columnUpdater, columnPolicy, node.e())
        s5_2.b(columnUpdater, columnLocals, node.g())
        val columnSetHash = node.b()
        if (columnUpdater.g() || columnUpdater.E() != columnHash) {
            columnUpdater.v(columnHash)
            columnUpdater.o(columnHash, columnSetHash)
        }
        s5_2.b(columnUpdater, columnMaterialized, node.f())

        // The top and bottom dividers both use this 1f height, so changing it changes both.
        val dividerHeight = 1f
        val topDivider = n2_2.i(baseModifier, i_2.g(dividerHeight))
        val colors = u1_2.b
        q2_2.a(h_2.d(topDivider, colors.d(), null, 2, null), composer, 6)

        val rowFill = n2_2.h(baseModifier, 0f, 1, null)
        // The value 5f serves as both the row's vertical padding and the icon's leading padding.
        val rowPadding = 5f
        val rowModifier = androidx.compose.foundation.layout.u1_2.p(rowFill, 0f, i_2.g(rowPadding), 1, null)
        val verticalAlignment = alignment.i()
        val rowPolicy = g2_2.b(arrangement.j(), verticalAlignment, composer, 48)
        val rowHash = j_2.b(composer, 0).hashCode()
        val rowLocals = composer.t()
        val rowMaterialized = k_2.e(composer, rowModifier)
        val rowFactory = node.a()
        if (composer.l() == null) {
            j_2.d()
        }
        // Emit the row's layout node
        composer.J()
        if (composer.g()) {
            composer.N(rowFactory)
        } else {
            composer.u()
        }
        val rowUpdater = s5_2.a(composer)
        s5_2.b(rowUpdater, rowPolicy, node.e())
        s5_2.b(rowUpdater, rowLocals, node.g())
        val rowSetHash = node.b()
        if (rowUpdater.g() || rowUpdater.E() != rowHash) {
            rowUpdater.v(rowHash)
            rowUpdater.o(rowHash, rowSetHash)
        }
        s5_2.b(rowUpdater, rowMaterialized, node.f())
        val rowScope = l2_2.a

        h1_2.c(
            d_2.c(R.drawable.article_read_icon, composer, 6),
            null,
            androidx.compose.foundation.layout.u1_2.r(
                n2_2.p(baseModifier, i_2.g(70f)),
                i_2.g(rowPadding),
                0f,
                0f,
                0f,
                14,
                null
            ),
            null,
            null,
            0f,
            null,
            composer,
            432,
            120
        )
        // articleCount is shown against a fixed limit of 10; for example, 3 gives "You've read
        // 3/10 free stories...". Without forceFree, the limit message appears and no button is
        // drawn.
        val text = if (forceFree) "You've read $articleCount/10 free stories. Would you like to read this story?" else "You've exceeded the maximum limit"
        val weighted = j2_2.a(rowScope, baseModifier, 1f, false, 2, null)
        // The value 10f is applied on both sides of the text and on the button's trailing side.
        val sidePadding = 10f
        val textModifier = androidx.compose.foundation.layout.u1_2.r(
            weighted,
            i_2.g(sidePadding),
            0f,
            i_2.g(sidePadding),
            0f,
            10,
            null
        )
        val fontSize = y_2.f(13)
        val textColor = a_2.a(R.color.background_text_color, composer, 6)
        b0_2.m(
            text,
            textModifier,
            f3_2(
                textColor, fontSize, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null,
                0, 0, 0L, null, null, null, 0, 0, null, 16777212, null
            ),
            null,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            0,
            1016
        )
        // Y(273691918) and S() bracket the optional button. Keep the if between them so that both
        // paths emit the same bracketing.
        composer.Y(273691918)
        if (forceFree) {
            val buttonColors = d0_2.a.a(a_2.a(R.color.primary_700, composer, 6), 0L, 0L, 0L, composer, d0_2.l shl 12, 14)
            h0_2.c(
                onClick,
                androidx.compose.foundation.layout.u1_2.r(
                    n2_2.i(baseModifier, i_2.g(40f)),
                    0f,
                    0f,
                    i_2.g(sidePadding),
                    0f,
                    11,
                    null
                ),
                false,
                null,
                null,
                null,
                null,
                buttonColors,
                null,
                ArticleScreenLambdas.buttonContent(),
                composer,
                805306416,
                380
            )
        }
        composer.S()
        // x() is called once for each J() above, first for the row and then for the column. The
        // bottom divider sits between them so it lands in the column below the row.
        composer.x()
        q2_2.a(h_2.d(n2_2.i(baseModifier, i_2.g(dividerHeight)), colors.d(), null, 2, null), composer, 6)
        composer.x()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
