/*
 * One page of feed rows, with the count, page number, next-page URL and method, and experiment
 * values.
 */
package com.talvarex.evrorex.models

data class DhFeedData(
    val count: Int? = null,
    val rows: List<DhFeedItem>? = null,
    val nextPageUrl: String? = null,
    val nextPageMethod: String? = null,
    val pageNumber: Int? = null,
    var experiment: Map<String, String>? = null

)
