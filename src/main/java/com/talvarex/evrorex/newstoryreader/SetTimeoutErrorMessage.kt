/*
 * Writes a fixed request-timeout message into the given error state.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.MutableState

fun setTimeoutErrorMessage(errorMessage: MutableState<String>) {
    errorMessage.value = "Request timed out. Please try again later."
}
