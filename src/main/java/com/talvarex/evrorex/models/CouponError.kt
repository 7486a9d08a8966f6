/*
 * Gson-mapped coupon error holding only the nullable JSON message text.
 */
package com.talvarex.evrorex.models

import com.google.gson.annotations.SerializedName

data class CouponError(
    @SerializedName("message") val message: String? = null
)
