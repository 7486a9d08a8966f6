/*
 * Broadcast receiver that copies the inverse of the intent's "active" extra into two Compose
 * states.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState

class ActiveStateReceiver(
    private val activeState: MutableState<Boolean>,
    private val flagState: MutableState<Boolean>
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing extra counts as false, so both states end up true.
        val active = intent?.getBooleanExtra("active", false) ?: false
        setState(flagState, !active)
        activeState.value = !active
    }
}
