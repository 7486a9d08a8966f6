/*
 * Drives the sync label and the animation flag from a UiState stream. Loading shows the syncing
 * text. Success and Error both restore the sync account text and stop the animation.
 */
package com.talvarex.evrorex.compose.presentation.account

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.talvarex.evrorex.R
import com.talvarex.evrorex.data.remote.UiState
import kotlinx.coroutines.flow.FlowCollector

class SyncStatusCollector(
    private val syncTextResId: MutableIntState,
    private val syncAnimating: MutableState<Boolean>
) : FlowCollector<UiState?> {

    override suspend fun emit(value: UiState?) {
        when (value) {

            is UiState.Loading -> {
                // Loading does not touch syncAnimating; only Success and Error change it, and only
                // to false.
                syncTextResId.intValue = (R.string.syncing)
            }

            is UiState.Success -> {
                syncTextResId.intValue = (R.string.sync_account)
                syncAnimating.value = (false)
            }

            is UiState.Error -> {
                syncTextResId.intValue = (R.string.sync_account)
                syncAnimating.value = (false)
            }

            null -> {}
        }
    }
}
