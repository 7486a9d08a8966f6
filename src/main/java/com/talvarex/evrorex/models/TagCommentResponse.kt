package com.talvarex.evrorex.models

/**
 * The users whose nickname matches what is typed after "@" in a comment.
 */
data class TagCommentResponse(
    var status: String? = null,
    var user: List<User>? = null,
) {
    data class User(
        var name: String? = null,
        var profile_thumb: String? = null,
        var isVerifiedProfile: Boolean? = null,
    )
}
