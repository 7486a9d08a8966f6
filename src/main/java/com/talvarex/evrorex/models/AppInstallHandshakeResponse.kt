/*
 * Gson-decoded reply to the install handshake, where status is the one non-nullable field.
 */
package com.talvarex.evrorex.models

import com.google.gson.annotations.SerializedName

/**
 * The JSON key firstInstallDatetime differs in case from the property name.
 */
data class AppInstallHandshakeResponse(
    @SerializedName("status")
    val status: Boolean,
    @SerializedName("freshInstall")
    val freshInstall: Boolean? = null,
    @SerializedName("firstInstallDatetime")
    val firstInstallDateTime: Long? = null,
    @SerializedName("error")
    val error: String? = null
)
