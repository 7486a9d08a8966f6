package com.talvarex.evrorex.compose.presentation.familymember

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DividerKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.SpacerH5
import com.talvarex.evrorex.presentation.onboarding.familymember.data.model.FamilyMemberModel
import com.talvarex.evrorex.utils.UtilsKt
import kotlin.jvm.functions.Function4

/**
 * Renders one row of a lazy list, taking the item scope, the row index, the composer and the
 * changed bits. It reads members from items and hands both visibility states to every row
 * unchanged.
 */
class FamilyMemberItemRenderer(
    private val items: List<FamilyMemberModel>,
    private val menuVisible: MutableState<Boolean>,
    private val dialogVisible: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(lazyItemModifier: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        drawItem(lazyItemModifier, index, composer, changed)
    }

    fun drawItem(
        lazyItemModifier: LazyItemScope,
        index: Int,
        composer: Composer,
        changed2: Int
    ) {
        var changed = changed2

        // When neither 0x4 nor 0x2 is already set, one of them is added according to composer.X on
        // the scope.
        if ((changed and 0x6) == 0) {
            changed = changed or if (
                composer.X(lazyItemModifier)
            ) 0x4 else 0x2
        }

        // When neither 0x20 nor 0x10 is already set, one of them is added according to composer.d
        // on the index.
        if ((changed and 0x30) == 0) {
            changed = changed or if (composer.d(index))
                0x20
            else
                0x10
        }

        // The row body runs only when the bits under mask 0x93 are not exactly 0x92, or when the
        // first argument is otherwise true. In every other case composer.O runs instead.
        if (composer.r((changed and 0x93) != 0x92, changed and 1)) {

            if (ComposerKt.L()) {
                ComposerKt.U(
                    802480018,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }

            // The index must lie within items, or this throws IndexOutOfBoundsException.
            val familyMember = items[index]

            composer.Y(-983922402)

            // Full-width column holding the member row, spacers and a divider
            val modifier = SizeKt.h(
                Modifier,
                0f,
                1,
                null
            )

            val measurePolicy =
                ColumnKt.a(
                    Arrangement.k(),
                    Alignment.k(),
                    composer,
                    0
                )

            val localGroupKey =
                java.lang.Long.hashCode(
                    ComposablesKt.b(composer, 0)
                )

            val localMap =
                composer.t()

            val composedModifier =
                ComposedModifierKt.e(composer, modifier)

            composer.l()
                ?: ComposablesKt.d()

            composer.J()

            val factory =
                ComposeUiNode.a()

            if (composer.g()) {
                composer.N(factory)
            } else {
                composer.u()
            }

            val updaterComposer =
                Updater.a(composer)

            Updater.b(
                updaterComposer,
                measurePolicy,
                ComposeUiNode.e()
            )

            Updater.b(
                updaterComposer,
                localMap,
                ComposeUiNode.g()
            )

            val setBlock =
                ComposeUiNode.b()

            // This runs on the pass where g() is true, or when the stored key differs from
            // localGroupKey. Otherwise setBlock is not applied again.
            if (
                updaterComposer.g() ||
                updaterComposer.E() != localGroupKey
            ) {
                updaterComposer.v(localGroupKey)
                updaterComposer.o(localGroupKey, setBlock)
            }

            Updater.b(
                updaterComposer,
                composedModifier,
                ComposeUiNode.f()
            )

            // Family Item
            FamilyItem(familyMember, menuVisible, dialogVisible, composer, 432)


            SpacerH5(composer, 0)

            // The divider is 1 unit thick and takes its colour from the theme, resolved through
            // the current Context. The cast fails if that local is not a Context.
            DividerKt.d(
                null,
                s1.i_2.g(1),
                UtilsKt.getThemeColor(
                    composer.p(AndroidCompositionLocals_androidKt.g()) as Context,
                    R.color.divider
                ),
                composer,
                48,
                1
            )

            // This matches the spacer above, so the divider sits the same distance from the row
            // above and the one below.
            SpacerH5(composer, 0)

            composer.x()

            composer.S()

            if (ComposerKt.L()) {
                ComposerKt.T()
            }

        } else {
            composer.O()
        }
    }
}
