/*
 * A process-wide singleton, reached through get(), that fires tracking requests on OkHttp's
 * background threads. Each request is enqueued on one shared client and its response is closed
 * unread.
 */
package com.talvarex.evrorex.utils

import com.talvarex.evrorex.models.DhTrack
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Sends a news article's tracking request (its url, method and body), and with withComscore also
 * its comscore beacons. Replies are not read.
 */
class ArticleTracker private constructor() {

    private val client = OkHttpClient()

    fun track(track: DhTrack?, withComscore: Boolean) {
        // If the track or its url is null, nothing at all is sent, not even the comscore beacons.
        val url = track?.url ?: return
        val method = track.requestMethod?.uppercase() ?: "GET"
        // OkHttp does not allow a body on GET but requires one for methods such as POST. So a
        // non-GET request always carries a JSON body, which is empty when entity is null.
        val body = if (method == "GET") null else (track.entity ?: "").toRequestBody("application/json".toMediaTypeOrNull())
        send(Request.Builder().url(url).method(method, body).build())
        if (withComscore) {
            // Each comscore url is sent as a plain GET with no body.
            track.comscoreUrls?.forEach { send(Request.Builder().url(it).build()) }
        }
    }

    private fun send(request: Request) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                // Closing the response returns its connection to the client's pool.
                response.close()
            }
        })
    }

    companion object {
        private val instance = ArticleTracker()

        @JvmStatic
        fun get(): ArticleTracker = instance
    }
}
