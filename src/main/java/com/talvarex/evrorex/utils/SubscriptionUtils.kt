package com.talvarex.evrorex.utils

import android.content.Context

object SubscriptionUtils {
    /** True when a cancellation time is stored (anything but "0"). */
    fun isCancelledRecently(cancelTime: String): Boolean = CouponDateHelper.isNonZeroDate(cancelTime)

    /** True once the day of the stored cancelled subscription's end (epoch seconds) has come. */
    fun isExpired(context: Context): Boolean = CouponDateHelper.describeDate(
        UserPrefs.getInstance(context).getStringWithDefault("SUBSCRIPTION_CANCELLED_MILLIS", "0")
    ) == "greater than date"
}
