/*
 * Broadcast receiver that republishes plan prices through PlanPriceManager when an "offerExpiry"
 * intent carries offerExpired as true. ReceiverDisposable unregisters it.
 */
package com.talvarex.evrorex.compose.presentation.nudges

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class OfferExpiryReceiver(
    private val context: Context
): BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when(intent?.action) {
            "offerExpiry" -> {
                if(intent.getBooleanExtra("offerExpired", false)) {
                    // Uses the constructor context because the onReceive parameter is nullable.
                    PlanPriceManager.publishPrices(this@OfferExpiryReceiver.context)
                }
            }
        }
    }
}
