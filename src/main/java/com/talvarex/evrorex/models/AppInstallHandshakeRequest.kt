/*
 * Gson-mapped body of an app-install handshake request; three fields are required, the rest
 * optional.
 */
package com.talvarex.evrorex.models

import com.google.gson.annotations.SerializedName

/**
 * installVersionCode serializes under the key installBuild, and os defaults to "android".
 */
data class AppInstallHandshakeRequest(
    @SerializedName("deviceId")
    val deviceId: String,
    @SerializedName("installDateTime")
    val installDateTime: String,
    @SerializedName("bundleId")
    val bundleId: String,
    @SerializedName("installVersion")
    val installVersion: String? = null,
    @SerializedName("installBuild")
    val installVersionCode: String? = null,
    @SerializedName("os")
    val os: String? = "android"
)
