/*
 * Holds the JSON reply to applying a coupon, read by Gson: each property maps to the key in its
 * SerializedName annotation, and every one is nullable with a null default, so keys missing from
 * the payload stay null.
 */
package com.talvarex.evrorex.models

import com.google.gson.annotations.SerializedName

data class ApplyCouponResponse(

	@field:SerializedName("redeemPerCard")
	val redeemPerCard: Int? = null,

	@field:SerializedName("addedDate")
	val addedDate: String? = null,

	@field:SerializedName("couponExpired")
	val couponExpired: String? = null,

	@field:SerializedName("updatedDate")
	val updatedDate: String? = null,

	@field:SerializedName("couponId")
	val couponId: Int? = null,

	@field:SerializedName("duration")
	val duration: String? = null,

	@field:SerializedName("offerType")
	val offerType: String? = null,

	@field:SerializedName("trialDuration")
	val trialDuration: Int? = null,

	@field:SerializedName("couponType")
	val couponType: String? = null,

	@field:SerializedName("usedDate")
	val usedDate: Any? = null,

	@field:SerializedName("currency")
	val currency: String? = null,

	@field:SerializedName("attributes")
	val attributes: Attributes? = null,

	@field:SerializedName("goldType")
	val goldType: String? = null,

	@field:SerializedName("couponCode")
	val couponCode: String? = null,

	@field:SerializedName("usedBy")
	val usedBy: Any? = null,

	@field:SerializedName("status")
	val status: Boolean? = null,

	@field:SerializedName("errors")
	val errors: CouponError? = null,

	@field:SerializedName("offerAmtPer")
	val offerAmtPer: String? = null
)
