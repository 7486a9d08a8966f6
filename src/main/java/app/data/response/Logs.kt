package app.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Logs specific counters and timestamps.
 */
@Serializable
@SerialName("com.talvarex.evrorex.data.remote.response.Logs")
public data class Logs(
    public val count: Long? = null,
    public val firstSeen: Long? = null,
    public val lastSeen: Long? = null,
)
