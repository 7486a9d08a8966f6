/*
 * Builds a composable content lambda for a single clickable row containing an icon, the
 * app_version string resource, a spacer and an arrow image. It follows the same steps as the
 * account header. First comes an early return when the changed bits and composer.k() allow it.
 * Next, a click wrapper is rebuilt only when action changes or nothing is stored. Finally one
 * container is opened with composer.J() and closed by the single composer.x() at the end.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import com.talvarex.evrorex.settings.SettingsNewActivity
import android.content.Context
import androidx.compose.foundation.c0_2
import androidx.compose.foundation.h1_2
import androidx.compose.foundation.layout.g2_2
import androidx.compose.foundation.layout.i_2
import androidx.compose.foundation.layout.j2_2
import androidx.compose.foundation.layout.l2_2
import androidx.compose.foundation.layout.n2_2
import androidx.compose.foundation.layout.q2_2
import androidx.compose.foundation.layout.u1_2
import androidx.compose.material.l7_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.s5_2
import androidx.compose.runtime.z_2
import androidx.compose.ui.e_2
import androidx.compose.ui.graphics.w1_2
import androidx.compose.ui.k_2
import c1.f_2
import com.talvarex.evrorex.R
import e1.f3_2
import fonts.BrandTypeface
import s1.y_2

fun AppVersionContent(
    action: () -> Unit,
    activity: SettingsNewActivity
): (androidx.compose.runtime.o_2, Int) -> Unit = content@{ composer, changed ->
    if ((changed and 3) == 2 && composer.k()) {
        // Taken when changed and 3 equals 2 and composer.k() is true, for example changed = 2; no
        // row is emitted then.
        composer.O()
        return@content
    }
    if (z_2.L()) {
        z_2.U(
            1565767778, changed, -1,
            "com.talvarex.evrorex.compose.presentation.settingsscreen.SettingsNewActivity.AppVersion.<anonymous> (SettingsNewActivity.kt:1531)"
        )
    }
    val modifier = androidx.compose.ui.o_2.a_5
    val rowBaseModifier = n2_2.h(modifier, 0.0f, 1, null)

    // The click handler is remembered per action
    composer.Y(-229466096)
    val actionChanged = composer.X(action)
    var remembered: Any? = composer.E()
    // onClick is rebuilt only when composer.X(action) is true or composer.E() returns the
    // o_2.a.a() sentinel; otherwise the earlier value is cast and reused.
    if (actionChanged || remembered == androidx.compose.runtime.o_2.a.a()) {
        remembered = { action() }
        composer.v(remembered)
    }
    @Suppress("UNCHECKED_CAST")
    val onClick = remembered as () -> Unit
    composer.S()
    val rowModifier = c0_2.j(rowBaseModifier, false, null, null, null, onClick, 15, null)
    val verticalAlignment = e_2.a.i()
    // This assignment compiles because SettingsNewActivity is a Context subtype; the activity
    // itself serves as the context.
    val context: Context = activity
    val rowPolicy = g2_2.b(i_2.a.j(), verticalAlignment, composer, 48)
    val rowKeyHash = j_2.b(composer, 0).hashCode()
    val rowLocals = composer.t()
    val rowMaterialized = k_2.e(composer, rowModifier)
    val node = androidx.compose.ui.node.g_2.V
    val rowFactory = node.a()
    if (composer.l() == null) {
        j_2.d()
    }
    // Opens the row; every child below through the arrow belongs to it, and the composer.x() at
    // the end closes it.
    composer.J()
    if (composer.g()) {
        composer.N(rowFactory)
    } else {
        composer.u()
    }
    val rowUpdater = s5_2.a(composer)
    s5_2.b(rowUpdater, rowPolicy, node.e())
    s5_2.b(rowUpdater, rowLocals, node.g())
    val setRowKeyHash = node.b()
    // The setter from node.b() runs only when rowUpdater.g() is true or the stored hash differs
    // from rowKeyHash.
    if (rowUpdater.g() || rowUpdater.E() != rowKeyHash) {
        rowUpdater.v(rowKeyHash)
        rowUpdater.o(rowKeyHash, setRowKeyHash)
    }
    s5_2.b(rowUpdater, rowMaterialized, node.f())
    val rowScope = l2_2.a
    val icon = c1.d_2.c(R.drawable.app_version_icon, composer, 6)
    // spacing is shared by the icon, label and arrow paddings, so changing it shifts all three.
    val spacing = 10f
    h1_2.c(icon, null, n2_2.p(u1_2.n(modifier, s1.i_2.g(spacing)), s1.i_2.g(30f)), null, null, 0.0f, null, composer, 432, 120)
    val label = f_2.a(R.string.app_version, composer, 6)
    val labelColor = w1_2.d(4280690214L)
    // The typeface comes from the application context, whereas the account header passes its
    // context argument directly.
    val labelTypeface = BrandTypeface.getInstance(context.applicationContext)
    val labelFont = androidx.compose.ui.text.font.f_2.a(labelTypeface)
    val labelSize = y_2.f(18)
    val labelStyle = f3_2(
        0L, labelSize, null, null, null, labelFont, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L,
        null, null, null, 0, 0, null, 16777181, null
    )
    l7_2.l(
        label, u1_2.n(modifier, s1.i_2.g(spacing)), labelColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer,
        432, 0, 65528
    )
    // This spacer is the only child built through rowScope; with 1.0f it separates the label from
    // the arrow.
    q2_2.a(j2_2.a(rowScope, modifier, 1.0f, false, 2, null), composer, 0)
    h1_2.c(
        c1.d_2.c(R.drawable.left_arrowss, composer, 6), null,
        n2_2.p(u1_2.n(modifier, s1.i_2.g(spacing)), s1.i_2.g(18f)), null, null, 0.0f, null, composer, 432, 120
    )
    // Closes the single row opened above.
    composer.x()
    if (z_2.L()) {
        z_2.T()
    }
}
