/*
 * Gson maps the message, error and status JSON keys onto these nullable properties, and any key
 * absent from the reply leaves its property null.
 */
package com.talvarex.evrorex.models

import com.google.gson.annotations.SerializedName

data class SetContentPreferenceResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("status") val status: Boolean? = null,
)
