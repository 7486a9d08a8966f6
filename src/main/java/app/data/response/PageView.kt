/*
 * Serializable view count with first and last seen values, each defaulting to null when absent.
 */
package app.data.response

import kotlinx.serialization.Serializable

@Serializable
data class PageView(
    val count: Long? = null,
    val firstSeen: Long? = null,
    val lastSeen: Long? = null,
)
