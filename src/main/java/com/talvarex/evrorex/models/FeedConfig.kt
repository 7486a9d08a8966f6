/*
 * Immutable feed settings; every field has a default.
 */
package com.talvarex.evrorex.models

data class FeedConfig(
    val useDhTab: Boolean = false,
    val tabName: String = "News",
    val feedHeader: String? = null,
    val oldestTimeGapSec: Long = 172800,
    val sourceIconWidth: Int = 300,
    val sourceIconHeight: Int = 300,
    val pageSize: Int = 10,
    val feedScript: List<FeedScript>? = null
)
