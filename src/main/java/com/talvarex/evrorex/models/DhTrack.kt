/*
 * Groups a url, request method, entity and a URL list; each defaults to null.
 */
package com.talvarex.evrorex.models

data class DhTrack(
    val url: String? = null,
    val requestMethod: String? = null,
    val entity: String? = null,
    val comscoreUrls: List<String>? = null
)
