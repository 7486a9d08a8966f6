/*
 * Holds optional count, first-seen and last-seen values that decode as null when absent.
 */
package app.data.response

import kotlinx.serialization.Serializable

@Serializable
data class IdentitySet(
    val count: Long? = null,
    val firstSeen: Long? = null,
    val lastSeen: Long? = null,
)
