/*
 * Draws the plan cards of the plans page and the bar that buys the chosen plan. The caller owns
 * selectedSku, and the cards and the bar share it. Tapping an option card or its radio button
 * writes that option's SKU into the state. Compose then redraws, so the matching option is
 * highlighted and the bar shows it. The bar looks up that SKU in one plan's SKU map and draws
 * nothing when the plan has no such SKU. Its button hands the same (period, price, price per
 * month) triple that the option row showed to the purchase callback.
 */
package app.explore

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.SpacerH5
import com.talvarex.evrorex.compose.components.SpacerW10
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.TextHindSemiBold
import com.talvarex.evrorex.models.exploreplan.ExplorePlanModel
import com.talvarex.evrorex.utils.PurchaseCallback
import java.util.ArrayList

/**
 * The plan cards of the plans page: for each ExplorePlanModel its icon and name, its benefits
 * with their icons, and one selectable row for each SKU (period, price, price per month, saving
 * from the timeline). Tapping a row puts its SKU in selectedSku; the bottom bar buys that SKU.
 */
@Composable
internal fun drawExplorePlanItems(planItems: ArrayList<Any>, selectedSku: MutableState<String>) {
    // The list can hold items of other types, and filterIsInstance drops them. An empty list, or
    // one with no plan models, draws no cards.
    planItems.filterIsInstance<ExplorePlanModel>().forEach { plan ->
        Card(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        ) {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(painterResource(plan.planIcon), null, Modifier.size(32.dp))
                    SpacerW10()
                    TextHindSemiBold(plan.planName, fontSize = 18.sp)
                }
                SpacerH10()
                // Each benefit entry splits into its text and an icon resource id, and they are
                // drawn as one row in the order of the collection.
                plan.benefits.forEach { (benefit, icon) ->
                    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        Image(painterResource(icon), null, Modifier.size(16.dp))
                        SpacerW10()
                        TextHindRegular(benefit, fontSize = 14.sp)
                    }
                }
                SpacerH10()
                // The plans map is keyed by SKU, and each value is a triple of period key, price
                // text and price-per-month text. One option card is drawn for each entry.
                plan.plans.forEach { (sku, planDetails) ->
                    drawPlanOption(plan, sku, planDetails, selectedSku)
                    SpacerH5()
                }
            }
        }
    }
}

@Composable
private fun drawPlanOption(
    plan: ExplorePlanModel,
    sku: String,
    planDetails: Triple<String, String, String>,
    selectedSku: MutableState<String>
) {
    val period = planDetails.first
    // Selection is a plain string match. If the state holds a SKU that no entry of this plan has,
    // such as an empty string, none of this plan's options is highlighted.
    val selected = selectedSku.value == sku
    // The saving shown for a period is the timeline entry of the same period, if any.
    val saving = plan.timeline.firstOrNull { it.first == period }?.third
    // The whole card is clickable, and the radio button below sets the same value, so either
    // target selects this SKU.
    Card(
        Modifier.fillMaxWidth().clickable { selectedSku.value = sku },
        colors = CardDefaults.cardColors(
            containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer
            else MaterialTheme.colorScheme.surface
        ),
        border = BorderStroke(1.dp, if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant)
    ) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = selected, onClick = { selectedSku.value = sku })
            Column(Modifier.weight(1f)) {
                TextHindSemiBold(periodLabel(period), fontSize = 16.sp)
                TextHindRegular(planDetails.second, fontSize = 14.sp)
                // Only periods other than "monthly" get the extra line with the triple's per-month
                // price.
                if (period != "monthly") {
                    TextHindRegular(
                        stringResource(R.string.monthly_effective_price, planDetails.third),
                        fontSize = 12.sp
                    )
                }
            }
            // The saving appears only when it is positive. toInt() truncates, so a timeline value
            // of 33.7 shows as "33%".
            if (saving != null && saving > 0.0) {
                TextHindSemiBold(
                    stringResource(R.string.yearly_save_effective_price, "${saving.toInt()}%"),
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}

/**
 * Maps the three known period keys to localized labels. Any other key is shown as it is, so
 * "quarterly" would display as "quarterly".
 */
@Composable
private fun periodLabel(period: String): String = when (period) {
    "yearly" -> stringResource(R.string.one_year)
    "six_month" -> stringResource(R.string.six_months)
    "monthly" -> stringResource(R.string.one_month)
    else -> period
}

/**
 * The bar under the plans page for the selected SKU of a plan: plan name, period and price, and
 * the button that hands the plan name, the SKU and its (period, price, price per month) to
 * callback.onPurchaseResult, which starts the store purchase.
 */
@Composable
internal fun drawSelectedPlanBottomBar(
    modifier: Modifier,
    selectedSku: String,
    plan: ExplorePlanModel,
    callback: PurchaseCallback
) {
    // If the selected SKU is not in this plan's map, for example before anything is tapped, the
    // composable returns and draws no bar.
    val planDetails = plan.plans[selectedSku] ?: return
    Row(
        modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            TextHindSemiBold(plan.planName, fontSize = 14.sp)
            TextHindRegular("${periodLabel(planDetails.first)} - ${planDetails.second}", fontSize = 14.sp)
        }
        // The triple passed on is the one looked up above, so the purchase gets exactly the period
        // and prices that the bar displays.
        Button(onClick = { callback.onPurchaseResult(plan.planName, selectedSku, planDetails) }) {
            TextHindSemiBold(stringResource(R.string.subscribe_now), fontSize = 14.sp, color = MaterialTheme.colorScheme.onPrimary)
        }
    }
}
