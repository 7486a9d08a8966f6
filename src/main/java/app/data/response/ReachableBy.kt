/*
 * Carries a count plus first-seen and last-seen Long values for serialized responses.
 */
package app.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.talvarex.evrorex.data.remote.response.ReachableBy")
public data class ReachableBy(
    val count: Long? = null,

    val firstSeen: Long? = null,

    val lastSeen: Long? = null
)
