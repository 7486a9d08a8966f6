/*
 * Turns a failed API call into an error report. A code is chosen from the HTTP status or the
 * exception type, and the URL is taken from the response or the call. Both go with the exception
 * to a new EventTracker.
 */
package com.talvarex.evrorex.data.remote

import android.content.Context
import com.talvarex.evrorex.utils.EventTracker
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Response

object ApiErrorLogger {

    fun logError(
        context: Context,
        throwable: Throwable? = null,
        response: Response<*>? = null,
        call: Call<*>? = null
    ) {
        // A response takes precedence, so a 503 response with a timeout throwable gives "503",
        // while a timeout alone gives "TIMEOUT".
        val errorCode = when {
            response != null -> response.code().toString()
            throwable is SocketTimeoutException -> "TIMEOUT"
            throwable is UnknownHostException -> "NO_INTERNET"
            throwable != null -> "EXCEPTION"
            else -> "UNKNOWN"
        }
        // Falls back to the call's request URL (or "null") when the response carries none
        val apiUrl = response?.raw()?.request?.url?.toString() ?: call?.request()?.url.toString()
        val exception = throwable ?: Exception("API failed")
        val eventTracker = EventTracker()
        eventTracker.trackError(exception,errorCode,apiUrl)
    }
}
