package explore

import android.app.Activity
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import app.explore.ExplorePlanBody
import app.explore.TitledPlanContent
import com.talvarex.evrorex.models.exploreplan.ExplorePlanModel
import com.talvarex.evrorex.utils.ComposeStateHolder
import com.talvarex.evrorex.utils.PurchaseCallback

/**
 * The plans page: the plan cards and the coupon field, drawn by ExplorePlanBody inside a Scaffold,
 * and under them, once a plan's SKU is selected, the bar that buys it (TitledPlanContent).
 */
@Composable
fun drawExplorePlanScreen(
    plans: ArrayList<ExplorePlanModel>,
    stateHolder: ComposeStateHolder?,
    purchaseCallback: PurchaseCallback
) {
    val couponState = remember { mutableStateOf("") }
    val activity = LocalContext.current as? Activity
    val body = remember(plans) { ExplorePlanBody(ArrayList<Any>(plans), couponState, stateHolder, purchaseCallback, activity) }
    val selectedPlan = plans.firstOrNull { it.plans.containsKey(couponState.value) }
    Scaffold(
        bottomBar = {
            if (selectedPlan != null) {
                TitledPlanContent(couponState, selectedPlan, purchaseCallback)()
            }
        }
    ) { padding -> body(padding) }
}
