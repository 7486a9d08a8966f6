/*
 * Clears the activity's loading-timer flag after 20 seconds; the one-second ticks do nothing.
 */
package com.talvarex.evrorex.pdf

import android.os.CountDownTimer

internal class TimeoutTimer(private val activity: PDFActivity) : CountDownTimer(20000, 1000) {

    override fun onTick(l: Long) {}

    override fun onFinish() {
        activity.isLoadingTimerRunning = false
    }
}
