package app.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * "Viewed" magazine events specific counters/timestamps.
 */
@Serializable
@SerialName("com.talvarex.evrorex.data.remote.response.MagazineViewed")
public data class MagazineViewed(
    public val count: Long? = null,
    public val firstSeen: Long? = null,
    public val lastSeen: Long? = null,
)
