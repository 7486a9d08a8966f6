/*
 * On success, passes the first two entries of the result array to enqueueUserSync. Every non-null
 * state resets the viewmodel's states.
 */
package com.talvarex.evrorex.compose.presentation.account

import android.content.Context
import com.talvarex.evrorex.data.remote.UiState
import kotlinx.coroutines.flow.FlowCollector

class ContactLinkCollector(
    private val viewModel: AccountViewModel,
    private val context: Context
) : FlowCollector<UiState?> {

    override suspend fun emit(value: UiState?) {
        when (value) {

            is UiState.Loading -> {
                viewModel.resetStates()
            }

            is UiState.Success -> {
                // The data must be an Array with at least two elements, each a String or null.
                // Otherwise the casts or the index access throw.
                enqueueUserSync(context, (value.data as Array<*>).get(0) as String?, (value.data as Array<*>).get(1) as String?)
                viewModel.resetStates()
            }

            is UiState.Error -> {
                viewModel.resetStates()
            }

            null -> {}
        }
    }
}
