package com.talvarex.evrorex.newstoryreader

import kotlinx.serialization.Serializable

/**
 * templateName falls back to "NA" when the decoded input omits it.
 */
@Serializable
data class MagazineMeta(
    val magazine: String,
    var templateName: String = "NA",
    val magazineId: String,
    val issueId: String,
    val issueName: String,
    val articleId: String,
    val start: Int,
    val end: Int,
    val appType: String,
    val logo: String,
)
