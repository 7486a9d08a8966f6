/*
 * Bundles nullable request fields, each defaulting to null and bound to a JSON key by Gson, into a
 * Parcelable data class.
 */
package com.talvarex.evrorex.models.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PaymentUrlRequest(
    @SerializedName("duration")
    val duration: Int? = null,
    @SerializedName("utmSource")
    val utmSource: String? = null,
    @SerializedName("appver")
    val appver: String? = null,
    @SerializedName("page")
    val page: String? = null,
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("userId")
    val userId: Int? = null,
    @SerializedName("fms")
    val fms: Int? = null
) : Parcelable {

    /**
     * Lives outside the constructor, so Parcelize does not write it and equals, hashCode and copy
     * ignore it; an unparcelled copy starts with an empty token.
     */
    var token: String = ""

}
