/*
 * Gson-mapped base SKU strings for Android and iOS, both nullable.
 */
package com.talvarex.evrorex.models

import com.google.gson.annotations.SerializedName

data class CouponBaseSku(
    @SerializedName("android") val android: String? = null,
    @SerializedName("ios") val ios: String? = null
)
