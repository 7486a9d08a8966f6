/*
 * Decides whether a discount coupon applies by combining a stored preference flag with the user's
 * gold access from the local database. It also compares timestamps, stored as strings of seconds,
 * against the current UTC day. Both date helpers truncate each side to UTC midnight, so they
 * compare whole days and ignore the time of day.
 */
package com.talvarex.evrorex.utils

import android.content.Context

import app.database.MagazineDatabase

import java.util.Calendar
import java.util.TimeZone

object CouponDateHelper {

     fun hasDiscountCoupon(context : Context): Boolean {
        val database = MagazineDatabase(context)
        database.openDatabase()
        var user = database.getUserDetails()

        // With no user id, the preference flag alone decides, before any gold check runs.
        if (user?.uuID.isNullOrBlank() && UserPrefs.getInstance(context).getBoolean("discountcoupon", false)){
            return true
        }

        // Gold access of type "1" or "2" suppresses the coupon even when the flag is set.
        if (database.hasActiveGoldAccess(user?.uuID?:"","1") || database.hasActiveGoldAccess(user?.uuID?:"","2")){
            return false
        }

        if (UserPrefs.getInstance(context).getBoolean("discountcoupon", false)){
            return true
        }else {
            return false
        }

    }

    fun describeDate(millis: String): String {
        // Non-numeric input and a zero timestamp both give "no date".
        val timestamp = millis.toLongOrNull() ?: return "no date"
        if (timestamp == 0L) return "no date"

        val todayUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        val expiryUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            // The input is in seconds and is converted to milliseconds here, so "1700000000"
            // becomes 1700000000000.
            timeInMillis = timestamp * 1000
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        // An expiry that falls on today's UTC day gives "greater than date", just as a past day
        // does.
        return if (todayUtc < expiryUtc) "within date" else "greater than date"
    }


    fun isNonZeroDate(millis: String): Boolean {
        // Only the exact string "0" counts as zero, so "" or "00" return true.
        return millis != "0"
    }

    fun daysSince(millis: String): Int {
        // Non-numeric input returns 0, the same result as a past or current day.
        val thenMillis = millis.toLongOrNull() ?: return 0

        val todayUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        val thenUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            timeInMillis = thenMillis * 1000
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        // A day 3 UTC days after today gives 3, while past days give negative values that are
        // clamped to 0.
        val diffDays = ((thenUtc - todayUtc) / (1000L * 60 * 60 * 24)).toInt()
        return if (diffDays > 0) diffDays else 0
    }
}
