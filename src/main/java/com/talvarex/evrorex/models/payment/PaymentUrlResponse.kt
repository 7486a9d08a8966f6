/*
 * Holds three nullable strings read by Gson from the paymentLink, message and userKey keys; absent
 * keys stay null, and it is Parcelable.
 */
package com.talvarex.evrorex.models.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PaymentUrlResponse(

    @SerializedName("paymentLink")
    val paymentLink: String? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("userKey")
    val userKey: String? = null

) : Parcelable
