package com.talvarex.evrorex

/** Event section of the search screen. */
object AnalyticsKeys {
    const val SEARCH = "mg_search"
}
