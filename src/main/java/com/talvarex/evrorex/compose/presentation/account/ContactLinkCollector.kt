package com.talvarex.evrorex.compose.presentation.account

import android.content.Context
import com.talvarex.evrorex.data.remote.UiState
import kotlinx.coroutines.flow.FlowCollector

class ContactLinkCollector(
    private val viewModel: AccountViewModel,
    private val context: Context
) : FlowCollector<UiState<Array<String>>?> {

    override suspend fun emit(value: UiState<Array<String>>?) {
        when (value) {

            is UiState.Loading -> {
                viewModel.resetStates()
            }

            is UiState.Success -> {
                // Success data needs at least two entries, or reading index 0 and 1 throws before
                // resetStates runs.
                enqueueUserSync(context, value.data.get(0), value.data.get(1))
                viewModel.resetStates()
            }

            is UiState.Error -> {
                viewModel.resetStates()
            }

            null -> {}
        }
    }
}
