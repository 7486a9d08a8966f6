/*
 * Serializable response with an optional record and status string, both null when absent from the
 * input.
 */
package app.data.response

import kotlinx.serialization.Serializable

@Serializable
data class CleverTapResponse(
    val record: Record? = null,
    val status: String? = null
)
