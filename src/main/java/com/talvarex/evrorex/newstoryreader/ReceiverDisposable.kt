package com.talvarex.evrorex.newstoryreader

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import f3.a_2

class ReceiverDisposable(
    private val context: Context,
    private val receiver: BroadcastReceiver,
) : DisposableEffectResult {
    /**
     * This runs when the owning DisposableEffect leaves the composition or restarts, and at that
     * point the receiver is passed to a_2.b(context).e.
     */
    override fun dispose() {
        a_2.b(context).e(receiver)
    }
}
