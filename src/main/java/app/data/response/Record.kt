/*
 * Groups one record's identity, email, identity list, platform entries, events and profile data
 * for decoding.
 */
package app.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the input decode as null.
 */
@Serializable
@SerialName("com.talvarex.evrorex.data.remote.response.Record")
public data class Record(
    val platformInfo: List<PlatformInfo>? = null,

    val identity: String? = null,

    val email: String? = null,

    val allIdentities: List<String>? = null,

    val events: Events? = null,

    val profileData: ProfileData? = null
)
