package app.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Login specific counters and timestamps.
 */
@Serializable
@SerialName("com.talvarex.evrorex.data.remote.response.Login")
public data class Login(
    public val count: Long? = null,
    public val firstSeen: Long? = null,
    public val lastSeen: Long? = null,
)
