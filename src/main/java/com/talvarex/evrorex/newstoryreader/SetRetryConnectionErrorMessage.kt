/*
 * Writes the same connection-failure text as setConnectionErrorMessage into the state.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.MutableState

fun setRetryConnectionErrorMessage(errorMessage: MutableState<String>) {
    errorMessage.value = "An error occurred. Please try later or check your connection"
}
