/*
 * Removes a lifecycle observer when a Compose DisposableEffect leaves composition, pairing with
 * the addObserver call made when the effect starts.
 */
package com.talvarex.evrorex.compose.presentation.personas

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class PersonaLifecycleHandle(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
