/*
 * Holds a version plus feed, csc and base URL settings, and builds default feed and csc objects.
 */
package com.talvarex.evrorex.models

class DhConfig(
    var version: String? = null,
    val feedConfig: FeedConfig = FeedConfig(),
    val csc: CscConfig = CscConfig(),
    val baseUrl: BaseUrl? = null
)
