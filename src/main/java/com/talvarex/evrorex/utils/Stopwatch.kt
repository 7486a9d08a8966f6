/*
 * Measures elapsed time with SystemClock.elapsedRealtime, which keeps counting through sleep and
 * ignores wall-clock changes. elapsedMillis adds the current running span to accumulatedMillis.
 */
package com.talvarex.evrorex.utils

import android.annotation.SuppressLint
import android.os.SystemClock

class Stopwatch {
    private var startedAt: Long = 0
    private var accumulatedMillis: Long = 0
    private var running: Boolean = false

    val elapsedMillis: Long
        get() = if (running) {
            accumulatedMillis + (SystemClock.elapsedRealtime() - startedAt)
        } else {
            accumulatedMillis
        }

    val formattedElapsed: String
        @SuppressLint("DefaultLocale")
        get() {
            val secs = elapsedMillis / 1000
            val h = secs / 3600
            val m = (secs % 3600) / 60
            val s = secs % 60
            // For example, 3725000 ms is 3725 s, which formats as "01:02:05". Hours are not capped
            // at 24.
            return String.format("%02d:%02d:%02d", h, m, s)
        }

    fun start() {
        // Repeated start calls keep the first start time.
        if (!running) {
            startedAt = SystemClock.elapsedRealtime()
            running = true
        }
    }
}
