/*
 * Reports an install handshake to the backend and forwards the server's verdict to EventTracker.
 * startHandshake launches sendHandshake on the IO dispatcher. sendHandshake builds a request from
 * the Android ID, the current time and the package name, posts it, and reports through
 * trackAppInstall. A null, null report stands for any outcome other than a successful response
 * whose status is true.
 */
package com.talvarex.evrorex.task

import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.models.AppInstallHandshakeRequest
import com.talvarex.evrorex.utils.AppContextHolder
import com.talvarex.evrorex.utils.EventTracker
import com.talvarex.evrorex.utils.getAndroidId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun sendHandshake() {
    try {
        val deviceId = getAndroidId(AppContextHolder.getAppContext())
        // The install time sent is the time of this call, in epoch milliseconds as a string.
        val installTime = System.currentTimeMillis().toString()
        val packageName = AppContextHolder.getAppContext().packageName

        val request = AppInstallHandshakeRequest(
            deviceId = deviceId,
            installDateTime = installTime,
            bundleId = packageName,
            installVersion = "8.70.0",
            installVersionCode = "860331",
            os = "android"
        )

        val response = ApiClientFactory().mainService().fetchAppInstallHandshake(request)

        if (response.isSuccessful) {
            response.body()?.let {
                if (it.status == true) {
                    val isFresh = it.freshInstall
                    val installdate = it.firstInstallDateTime

                    EventTracker().trackAppInstall(
                        isFresh == true,
                        installdate
                    )
                }
                else{EventTracker().trackAppInstall(null,null)}
            } ?: EventTracker().trackAppInstall(null,null)
        }
        else{EventTracker().trackAppInstall(null,null)}

    } catch (e: Exception) {
        println("appInstallHandshake")
        e.printStackTrace()
        EventTracker().trackAppInstall(null,null)
    }
}

fun startHandshake() {
    // A new scope is created for each call and the Job is not kept, so the work is not cancelled
    // along with any screen.
    CoroutineScope(Dispatchers.IO).launch {
        sendHandshake()
    }
}
