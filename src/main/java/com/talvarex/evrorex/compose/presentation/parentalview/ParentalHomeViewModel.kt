package com.talvarex.evrorex.compose.presentation.parentalview

import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.data.remote.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ParentalHomeViewModel :  BaseViewModel(){

    private val mutableState = MutableStateFlow(
        ParentalHomePageState()
    )
    private val stateFlow: StateFlow<ParentalHomePageState> = mutableState

    init {
        observeSecurityCodeStatus()
    }

    fun getState(): StateFlow<ParentalHomePageState> {
        return this.stateFlow
    }

    private fun observeSecurityCodeStatus() {
        viewModelScope.launch {
            setLoading()

            try {

                val userID = repository.getSessionStore().getUserDetails().getUserID()
                repository.isSecurityCodeSet(userID!!) { response ->
                    when (response) {
                        is UiState.Success -> {
                            reset()
                            mutableState.update { currentState ->
                                currentState.copy(
                                    isSecurityPinSet = response.data?.isSecurityCodeSet
                                )
                            }
                            repository.getContext().setParentalPinSet(response.data?.isSecurityCodeSet?: false)
                        }
                        is UiState.Error -> {
                            reset()
                            mutableState.update { currentState ->
                                currentState.copy(
                                    isSecurityPinSet = false
                                )
                            }
                        }


                    }
                }

            } catch (e: Exception) {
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
