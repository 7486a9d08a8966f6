/*
 * Serializable holder of a count and first and last seen values, each a nullable Long defaulting
 * to null.
 */
package app.data.response

import kotlinx.serialization.Serializable

@Serializable
data class Deeplink(
    val count: Long? = null,
    val firstSeen: Long? = null,
    val lastSeen: Long? = null
)
