package com.talvarex.evrorex.compose.presentation.nudges

import androidx.compose.runtime.MutableState
import com.talvarex.evrorex.models.BaseSku
import com.talvarex.evrorex.models.PlansItem

class PlanPriceCallback(
    private val plans: MutableState<List<PlansItem?>>
) : MapCallback {

    /**
     * Duration codes 2, 5 and 6 map to the MONTH, SIX_MONTH and YEAR price keys. Other durations
     * and null plans pass through unchanged.
     */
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
                // A missing map entry gives empty prices, a zero discount and a sku with a null
                // product id.
                val priceInfo = priceMap[planType]
                val originalPrice = priceInfo?.formattedPrice2 ?: ""
                val offerPrice = priceInfo?.basePrice ?: ""
                val productID = priceInfo?.skuDetails?.c() ?: null
                val discountPercent = priceInfo?.discountPercent ?: 0
                // planName receives the original formatted price, and price receives the base
                // price.
                plan!!.copy(price = offerPrice, sku = BaseSku(productID), planName = originalPrice, discount = discountPercent)
            } else {
                plan
            }
        }
        // Assigning a new list notifies composables that read this state.
        plans.value = updatedPlans
    }
}
