package app.explore

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.talvarex.evrorex.models.exploreplan.ExplorePlanModel
import com.talvarex.evrorex.utils.PurchaseCallback

internal class TitledPlanContent(
    private val titleState: MutableState<String>,
    private val plan: ExplorePlanModel,
    private val callback: PurchaseCallback
) {
    // The bottom bar with the selected plan; the compiler skips it while nothing changed.
    @Composable
    operator fun invoke() {
        drawSelectedPlanBottomBar(
            Modifier,
            this.titleState.value,
            this.plan,
            this.callback
        )
    }
}
