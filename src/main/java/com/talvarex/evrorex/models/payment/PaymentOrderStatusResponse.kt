/*
 * Holds a nullable PayOrderData read by Gson from the JSON "data" key, and is Parcelable for
 * passing in Bundles.
 */
package com.talvarex.evrorex.models.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PaymentOrderStatusResponse(
    @SerializedName("data")
    val data: PayOrderData? = null
) : Parcelable
