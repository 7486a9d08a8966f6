package com.talvarex.evrorex.models

/**
 * The clip service's general answer: a status and message, a page of clips with its paging, the
 * comments of a clip, and a profile's follow state and counts, whichever the call returns.
 */
data class JsonResponse(
    var status: String? = null,
    var msg: String? = null,
    var hits: ArrayList<ReaderClips> = ArrayList(),
    var page: Int = 0,
    var nbPages: Int = 0,
    var hitsPerPage: Int? = null,
    var nextpage: String = "",
    var data: ArrayList<Data>? = null,
    var paging: Paging? = null,
    var isFollow: Boolean = false,
    var nickname: String? = null,
    var bio: String? = null,
    var profile_image: String = "",
    var followers_count: Long = 0,
    var following_count: Long = 0,
    var total_likes: Long = 0,
    var total_post: Int = 0,
    var is_following: Boolean = false,
    var isVerifiedProfile: Boolean = false,
    var notification: String? = null,
)
