package explore

import android.app.Activity
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import app.explore.ExplorePlanBody
import com.talvarex.evrorex.models.exploreplan.ExplorePlanModel
import com.talvarex.evrorex.utils.ComposeStateHolder
import com.talvarex.evrorex.utils.PurchaseCallback

/** The plans page: the plan cards and the coupon field, drawn by ExplorePlanBody inside a Scaffold. */
@Composable
fun drawExplorePlanScreen(
    plans: ArrayList<ExplorePlanModel>,
    stateHolder: ComposeStateHolder?,
    purchaseCallback: PurchaseCallback
) {
    val couponState = remember { mutableStateOf("") }
    val activity = LocalContext.current as? Activity
    val body = remember(plans) { ExplorePlanBody(ArrayList<Any>(plans), couponState, stateHolder, purchaseCallback, activity) }
    Scaffold { padding -> body(padding) }
}
