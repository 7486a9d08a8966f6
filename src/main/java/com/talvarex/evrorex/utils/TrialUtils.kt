package com.talvarex.evrorex.utils

import android.content.Context

object TrialUtils {
    /** True when the app config offers the free trial ("isFreeTrialAvailable" is "1"). */
    fun isTrialActive(context: Context): Boolean =
        UserPrefs.getInstance(context).getStringPref("isFreeTrialAvailable") == "1"
}
