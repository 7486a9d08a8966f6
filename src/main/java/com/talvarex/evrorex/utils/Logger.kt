/*
 * Logging wrappers that drop every message while the DEBUG constant is false, so nothing reaches
 * Logcat.
 */
package com.talvarex.evrorex.utils

import android.util.Log

object Logger {
    private const val DEBUG = false

    @JvmStatic
    fun logException(e: Throwable) {
        if (DEBUG) {
            Log.e("Logger", "caughtException: ", e)
        }
    }

    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        if (DEBUG) {
            Log.d(tag, msg)
        }
    }
}
