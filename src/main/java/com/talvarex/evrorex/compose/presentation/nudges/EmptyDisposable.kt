/*
 * Effect result whose dispose does nothing, for effects with no cleanup.
 */
package com.talvarex.evrorex.compose.presentation.nudges

import androidx.compose.runtime.DisposableEffectResult

class EmptyDisposable: DisposableEffectResult {
    override fun dispose() {
        // no-op
    }
}
