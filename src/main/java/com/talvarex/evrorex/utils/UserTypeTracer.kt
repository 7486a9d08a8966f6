package com.talvarex.evrorex.utils

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

/**
 * Each mark call creates a new "user_info" trace object, starts it, sets user_type and stops
 * it.
 */
object UserTypeTracer {

    init {
        // This runs on first use of this object.
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true)
    }

    @JvmStatic
    fun markGuestUser() {
        val trace = createTrace("user_info")
        trace.start()
        trace.putAttribute("user_type", "guest_user")
        trace.stop()
    }

    @JvmStatic
    fun markGoldLiteUser() {
        val trace = createTrace("user_info")
        trace.start()
        trace.putAttribute("user_type", "gold_lite_user")
        trace.stop()
    }

    @JvmStatic
    fun markGoldUser() {
        val trace = createTrace("user_info")
        trace.start()
        trace.putAttribute("user_type", "gold_user")
        trace.stop()
    }

    @JvmStatic
    fun markLoggedInUser() {
        val trace = createTrace("user_info")
        trace.start()
        trace.putAttribute("user_type", "logged_in_user")
        trace.stop()
    }

    private fun createTrace(name: String): Trace {
        return FirebasePerformance.getInstance().newTrace(name)
    }
}
