/*
 * Writes the same timeout text as setTimeoutErrorMessage into the error state.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.MutableState

fun setRetryTimeoutErrorMessage(errorMessage: MutableState<String>) {
    errorMessage.value = "Request timed out. Please try again later."
}
