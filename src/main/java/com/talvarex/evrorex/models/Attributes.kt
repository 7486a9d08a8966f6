/*
 * Nested coupon attributes read by Gson; all three values stay null when their keys are absent.
 */
package com.talvarex.evrorex.models

import com.google.gson.annotations.SerializedName

data class Attributes(

	@field:SerializedName("baseSku")
	val baseSku: CouponBaseSku? = null,

	@field:SerializedName("validClient")
	val validClient: List<String>? = null,

	@field:SerializedName("discountSku")
	val discountSku: CouponDiscountSku? = null
)
