/*
 * Carries a nullable ReaderClips list and paging numbers; every field is mutable and has a
 * default.
 */
package com.talvarex.evrorex.models

class ReaderClipsResponse(
    var hits: ArrayList<ReaderClips>? = null,
    var nbHits: Int? = 0,
    var page: Int? = 0,
    var nbPages: Int? = 0,
    var hitsPerPage: Int? = 0,
    private var timeTaken: Int? = 0,
    var nextpage: String = "",
){}
