/*
 * Gson-mapped discount SKU strings for Android and iOS, both nullable.
 */
package com.talvarex.evrorex.models

import com.google.gson.annotations.SerializedName

data class CouponDiscountSku(
    @SerializedName("android") val android: String? = null,
    @SerializedName("ios") val ios: String? = null
)
