package com.talvarex.evrorex.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Reports one launch per foreground session and its length on exit. Started activities are
 * counted, so moving between activities doesn't end the session.
 */
class AppSessionTracker(
    private val onAppLaunch: () -> Unit,
    private val onAppExit: (durationMillis: Long) -> Unit
) : Application.ActivityLifecycleCallbacks {

    private var activityCount = 0
    private var sessionStartTime = 0L
    private var isSessionActive = false
    private var lastSessionEndTime: Long = 0L
    private val sessionTimeout: Long = 1000 // 1 second buffer time

    override fun onActivityStarted(activity: Activity) {
        val currentTime = System.currentTimeMillis()
        activityCount++
        if (!isSessionActive) {
            sessionStartTime = currentTime
            isSessionActive = true
            // A start within sessionTimeout ms (1000) of the last exit, as on a rotation, goes on
            // with the session: no new launch is reported, and the next exit reports the time since.
            if (currentTime - lastSessionEndTime > sessionTimeout) {
                onAppLaunch()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        activityCount--
        if (activityCount <= 0 && isSessionActive) {
            // Duration runs from the session's first start (or its start again within the buffer)
            // to its last stop, in milliseconds.
            val duration = System.currentTimeMillis() - sessionStartTime
            isSessionActive = false
            lastSessionEndTime = System.currentTimeMillis()
            onAppExit(duration)
        }
    }

    // Not needed, but required by the interface
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
