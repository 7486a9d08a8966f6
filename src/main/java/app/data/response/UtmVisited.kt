/*
 * The same optional shape as SessionConcluded, serializable.
 */
package app.data.response

import kotlinx.serialization.Serializable

@Serializable
data class UtmVisited(
    val count: Long? = null,
    val firstSeen: Long? = null,
    val lastSeen: Long? = null,
)
