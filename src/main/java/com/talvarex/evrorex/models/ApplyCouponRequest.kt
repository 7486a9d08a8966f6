/*
 * Gson-mapped body for applying a coupon, where every field is optional and defaults to null.
 */
package com.talvarex.evrorex.models

import com.google.gson.annotations.SerializedName

data class ApplyCouponRequest(
    @SerializedName("coupon")
    val coupon: String? = null,
    @SerializedName("platform")
    val platform: String? = null,
    @SerializedName("version")
    val version: String? = null
)
