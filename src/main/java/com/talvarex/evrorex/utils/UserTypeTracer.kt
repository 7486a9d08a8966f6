package com.talvarex.evrorex.utils

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

/**
 * One "user_info" trace object is reused, and each mark call starts it, sets user_type and stops
 * it.
 */
object UserTypeTracer {

    private val trace: Trace = createTrace("user_info")

    init {
        // This runs after trace is created, on first use of this object.
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true)
    }

    @JvmStatic
    fun markGuestUser() {
        trace.start()
        trace.putAttribute("user_type", "guest_user")
        trace.stop()
    }

    @JvmStatic
    fun markGoldLiteUser() {
        trace.start()
        trace.putAttribute("user_type", "gold_lite_user")
        trace.stop()
    }

    @JvmStatic
    fun markGoldUser() {
        trace.start()
        trace.putAttribute("user_type", "gold_user")
        trace.stop()
    }

    @JvmStatic
    fun markLoggedInUser() {
        trace.start()
        trace.putAttribute("user_type", "logged_in_user")
        trace.stop()
    }

    private fun createTrace(name: String): Trace {
        return FirebasePerformance.getInstance().newTrace(name)
    }
}
