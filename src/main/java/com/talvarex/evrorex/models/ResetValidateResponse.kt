package com.talvarex.evrorex.models

import com.google.gson.annotations.SerializedName

/** The answer to a PIN-reset code check; token authorises the reset that follows. */
data class ResetValidateResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("status") val status: Boolean? = null,
    @SerializedName("token") val token: String? = null,
)
