/*
 * Fills the plan list with store prices once PlanPriceManager delivers its price map. Each plan's
 * duration code picks a map key, and that entry supplies the offer price, base price, product id
 * and discount. Writing the new list to the MutableState lets readers of it recompose.
 */
package com.talvarex.evrorex.compose.presentation.nudges

import androidx.compose.runtime.MutableState
import com.talvarex.evrorex.models.BaseSku
import com.talvarex.evrorex.models.PlansItem

class PlanPriceCallback(
    private val plans: MutableState<List<PlansItem?>>
) : MapCallback {

    override fun onMapReady(priceMap: HashMap<String, PlanPriceManager.PriceInfo>) {
        val updatedPlans = plans.value.map { plan ->
            val planType = when(plan?.duration) {
                2 -> {
                    "MONTH"
                }
                5 -> {
                    "SIX_MONTH"
                }
                6 -> {
                    "YEAR"
                }
                else -> {
                    null
                }
            }
            if (planType != null) {
                // A key missing from the map still copies the plan, with empty prices, a null
                // product id and a 0 discount.
                val priceInfo = priceMap[planType]
                val offerPrice = priceInfo?.formattedPrice ?: ""
                val originalPrice = priceInfo?.basePrice ?: ""
                val productID = priceInfo?.skuDetails?.productId ?: null
                val discountPercent = priceInfo?.discountPercent ?: 0
                // priceFormatted receives the price to pay (the offer price while a campaign
                // runs), and basePrice the plan's own price.
                plan!!.copy(priceFormatted = offerPrice, baseSku = BaseSku(productID), basePrice = originalPrice, discountPercent = discountPercent)
            } else {
                plan
            }
        }
        plans.value = updatedPlans
    }
}
