/*
 * Screen states: loading, success with any data, or an error message.
 */
package com.talvarex.evrorex.data.remote

sealed class UiState{
    data object Loading: UiState()
    data class Success(val data: Any?) : UiState()
    data class Error(val error: String?) : UiState()
}
