/*
 * Effect result that unregisters the offer expiry receiver from LocalBroadcastManager when the
 * effect leaves composition or its keys change.
 */
package com.talvarex.evrorex.compose.presentation.nudges

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class ReceiverDisposable(
    private val context: Context,
    private val receiver: OfferExpiryReceiver
) : DisposableEffectResult {
    override fun dispose() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
}
