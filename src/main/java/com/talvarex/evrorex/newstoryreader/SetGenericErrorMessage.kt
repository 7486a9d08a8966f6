/*
 * Writes the exception's message into a generic error string for the UI.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.MutableState

fun setGenericErrorMessage(errorMessage: MutableState<String>, exception: Exception) {
    errorMessage.value = "An error occurred: ${exception.message}"
}
