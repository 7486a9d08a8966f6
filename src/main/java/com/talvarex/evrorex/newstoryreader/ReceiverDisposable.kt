package com.talvarex.evrorex.newstoryreader

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class ReceiverDisposable(
    private val context: Context,
    private val receiver: BroadcastReceiver,
) : DisposableEffectResult {
    /**
     * This runs when the owning DisposableEffect leaves the composition or restarts, and at that
     * point the receiver is passed to LocalBroadcastManager.unregisterReceiver.
     */
    override fun dispose() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
}
