/*
 * Count with first and last seen values, each null when absent.
 */
package app.data.response

import kotlinx.serialization.Serializable

@Serializable
data class ProfileViewed(
    val count: Long? = null,
    val firstSeen: Long? = null,
    val lastSeen: Long? = null,
)
