package app.explore

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.o_2
import androidx.compose.runtime.z_2
import com.talvarex.evrorex.models.exploreplan.ExplorePlanModel
import com.talvarex.evrorex.utils.PurchaseCallback

internal class TitledPlanContent(
    private val titleState: MutableState<String>,
    private val plan: ExplorePlanModel,
    private val callback: PurchaseCallback
) : Function2<o_2, Int, Unit> {
    override fun invoke(composer: o_2, changed: Int) {
        // The bar is drawn unless the low two bits of changed equal 0x2 and composer.k() is true;
        // in that case only composer.O() runs.
        if ((changed and 0x3) != 0x2 || !composer.k()) {
            if (z_2.L()) {
                z_2.U(
                    -824019393,
                    changed,
                    -1,
                    "com.talvarex.evrorex.compose.presentation.exploreplan.ExplorePlanScreen.<anonymous>.<anonymous> (ExplorePlanScreen.kt:99)"
                )
            }

            drawSelectedPlanBottomBar(
                androidx.compose.ui.o_2.a_5,
                this.titleState.value,
                this.plan,
                this.callback,
                composer,
                ExplorePlanModel.`$stable` shl 6 or 6
            )
            if (z_2.L()) {
                z_2.T()
            }
        } else {
            composer.O()
        }
    }
}
