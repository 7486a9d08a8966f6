/*
 * Holds the parental home screen state and fills in whether a parental security code is set,
 * querying the repository once when the view model is created. The answer arrives through a
 * callback. On success the flag is copied into the state and also passed to setParentalPinSet. An
 * error or a thrown exception sets the flag to false, and any other UiState leaves the state
 * untouched.
 */
package com.talvarex.evrorex.compose.presentation.parentalview

import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.data.remote.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ParentalHomeViewModel :  BaseViewModel(){

    /**
     * isSecurityPinSet starts as null, which stays distinct from false until the query answers.
     */
    private val mutableState = MutableStateFlow(
        ParentalHomePageState()
    )
    private val homeStateFlow: StateFlow<ParentalHomePageState> = mutableState

    init {
        observeSecurityCodeStatus()
    }

    fun getState(): StateFlow<ParentalHomePageState> {
        return this.homeStateFlow
    }

    private fun observeSecurityCodeStatus() {
        viewModelScope.launch {
            setLoading()

            try {

                val userID = repository.sessionStore.getUserDetails().getUserID()
                // A null user ID makes !! throw, and the catch below turns that into
                // isSecurityPinSet = false.
                repository.isSecurityCodeSet(userID!!) { response ->
                    when (response) {
                        is UiState.Success -> {
                            reset()
                            mutableState.update { currentState ->
                                currentState.copy(
                                    isSecurityPinSet = (response.data as com.talvarex.evrorex.models.ParentalSecurityCodeSetResponse?)?.isSecurityCodeSet
                                )
                            }
                            // A null response or a null flag is passed here as false, though the
                            // state above keeps it as null.
                            setParentalPinSet(repository.context, (response.data as com.talvarex.evrorex.models.ParentalSecurityCodeSetResponse?)?.isSecurityCodeSet?: false)
                        }
                        is UiState.Error -> {
                            reset()
                            mutableState.update { currentState ->
                                currentState.copy(
                                    isSecurityPinSet = false
                                )
                            }
                        }
                        else -> {}
                    }
                }

            } catch (e: Exception) {
                reset()
                mutableState.update { currentState ->
                    currentState.copy(
                        isSecurityPinSet = false
                    )
                }
            }
        }
    }

    data class ParentalHomePageState(
        val isSecurityPinSet: Boolean? = null
    )
}
