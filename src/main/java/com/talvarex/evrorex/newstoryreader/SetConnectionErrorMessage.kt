/*
 * Writes a fixed connection-failure message into the given error state.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.MutableState

fun setConnectionErrorMessage(errorMessage: MutableState<String>) {
    errorMessage.value = "An error occurred. Please try later or check your connection"
}
