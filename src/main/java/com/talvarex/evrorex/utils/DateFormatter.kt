package com.talvarex.evrorex.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateFormatter {
    /**
     * Converts a Unix timestamp (in seconds) to a human-readable date string.
     * @param timestampInSeconds The epoch time in seconds (as a String).
     * @return Formatted date like "09-08-2025" or null if invalid.
     */
    fun formatEpochSeconds(timestampInSeconds: String?): String? {
        if (timestampInSeconds == null) return null
        try {
            // Non-numeric input throws, is caught below, and yields null.
            val millis = timestampInSeconds.toLong() * 1000 // Convert to ms
            val date = Date(millis)
            val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            // UTC keeps the printed day independent of the device time zone.
            sdf.timeZone = TimeZone.getTimeZone("UTC")  // Forces UTC+0
            return sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * Converts seconds (as String) to a readable format:
     * - "1 Min Read" for 1 minute
     * - "X Mins Read" for 2-10 minutes
     * - "10+ Mins Read" for >10 minutes
     */
    fun formatReadDuration(secondsString: String): String {
        return try {
            val totalSeconds = secondsString.toLong()
            val days = TimeUnit.SECONDS.toDays(totalSeconds)
            val hours = TimeUnit.SECONDS.toHours(totalSeconds)
            val minutes = TimeUnit.SECONDS.toMinutes(totalSeconds)
            // For non-negative input this remainder is 0..59, so the +1 below always applies. For
            // example, 30 gives "1 Min Read" and 120 gives "3 Mins Read".
            val seconds = totalSeconds - TimeUnit.SECONDS.toMinutes(totalSeconds) * 60

            val finalMinutes = if (seconds < 60) minutes + 1 else minutes


            // Checks run from the largest threshold down. One minute is the only singular form.
            when {
                finalMinutes > 10 -> "10+ Mins Read"
                finalMinutes > 1 -> "$finalMinutes Mins Read"
                else -> "$finalMinutes Min Read"
            }
        } catch (e: Exception) {
            ""
        }
    }
}
