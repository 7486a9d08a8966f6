/*
 * Reacts to a stream of UiState values for an account action by toggling the progress bar and
 * resetting the viewmodel's states after every non-null emission. A Success whose data is true
 * clears the user session and sets the sync text id and progress to zero. Every Success then calls
 * onDone, whether or not the session was cleared.
 */
package com.talvarex.evrorex.compose.presentation.account

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.talvarex.evrorex.data.remote.UiState
import kotlinx.coroutines.flow.FlowCollector

class AccountActionCollector(
    private val viewModel: AccountViewModel,
    private val context: Context,
    private val syncTextResId: MutableIntState,
    private val syncProgress: MutableIntState,
    private val onDone: () -> Unit,
    private val progressBarShown: MutableState<Boolean>
) : FlowCollector<UiState?> {

    override suspend fun emit(value: UiState?) {
        when (value) {
            is UiState.Loading -> {
                progressBarShown.value = true
                viewModel.resetStates()
            }

            is UiState.Success -> {
                progressBarShown.value = false

                // The comparison is with true, so null or non-Boolean data skips the session
                // clear.
                if (value.data == true) {
                    clearUserSession(context, viewModel)
                    syncTextResId.intValue = 0
                    syncProgress.intValue = 0
                }

                viewModel.resetStates()
                onDone()
            }

            is UiState.Error -> {
                progressBarShown.value = false
                viewModel.resetStates()
            }

            // A null emission leaves the progress bar and the viewmodel untouched.
            null -> {}
        }
    }
}
