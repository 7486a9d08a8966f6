/*
 * Mutable holder for a like count, liked flag, status and verification.
 */
package com.talvarex.evrorex.models

data class Like(
    var total_likes: String? = "",
    var like: Boolean? = false,
    var status: String = "",
    var featured: String = "",
    var isVerifiedProfile: Boolean? = null,
)
