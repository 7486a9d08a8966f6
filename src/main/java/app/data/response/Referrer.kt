/*
 * Same shape as ReachableBy: a count with first-seen and last-seen values, each nullable.
 */
package app.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.talvarex.evrorex.data.remote.response.Referrer")
public data class Referrer(
    val count: Long? = null,

    val firstSeen: Long? = null,

    val lastSeen: Long? = null
)
