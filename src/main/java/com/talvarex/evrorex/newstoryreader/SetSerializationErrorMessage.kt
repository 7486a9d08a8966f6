/*
 * Reports a deserialization failure by writing the exception's message into the error state; a
 * null message renders as "null".
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.MutableState
import kotlinx.serialization.SerializationException

fun setSerializationErrorMessage(errorMessage: MutableState<String>, exception: SerializationException) {
    errorMessage.value = "Error during deserialization: ${exception.message}"
}
