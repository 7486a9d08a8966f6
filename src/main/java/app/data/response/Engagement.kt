/*
 * Has the same shape as Deeplink: nullable count, firstSeen and lastSeen Longs, each defaulting to
 * null.
 */
package app.data.response

import kotlinx.serialization.Serializable

@Serializable
data class Engagement(
    val count: Long? = null,
    val firstSeen: Long? = null,
    val lastSeen: Long? = null
)
