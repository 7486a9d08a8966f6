/*
 * Serializable record of optional count, firstSeen and lastSeen values defaulting null.
 */
package app.data.response

import kotlinx.serialization.Serializable

@Serializable
data class AppsflyerSource(
    val count: Long? = null,
    val firstSeen: Long? = null,
    val lastSeen: Long? = null,
)
