package app.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * "Read" magazine events specific counters/timestamps.
 */
@Serializable
@SerialName("com.talvarex.evrorex.data.remote.response.MagazineRead")
public data class MagazineRead(
    public val count: Long? = null,
    public val firstSeen: Long? = null,
    public val lastSeen: Long? = null,
)
