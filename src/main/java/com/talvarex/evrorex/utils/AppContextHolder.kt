/*
 * Keeps the application context for global use; setAppContext must run first, or getAppContext
 * throws.
 */
package com.talvarex.evrorex.utils

import android.content.Context

object AppContextHolder {
    private var appContext: Context? = null

    fun setAppContext(context: Context) {
        appContext = context.applicationContext
    }

    fun getAppContext(): Context {
        return appContext ?: throw IllegalStateException("AppContext not initialized")
    }
}
