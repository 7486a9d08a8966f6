/*
 * Keeps one shared Activity reference, reachable from anywhere through the singleton instance.
 */
package com.talvarex.evrorex.utils

import android.app.Activity

class ActivityHolder {

    private var activity: Activity? = null

    companion object {
        @JvmStatic
        val instance: ActivityHolder = ActivityHolder()
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun getActivity(): Activity? {
        return activity
    }
    fun clearActivity(activity: Activity?) {
        // Identity check, so an Activity being torn down after a newer one registered leaves the
        // newer one in place.
        if (this.activity === activity) {
            this.activity = null
        }
    }

}
