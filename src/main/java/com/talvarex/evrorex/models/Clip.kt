/*
 * Mutable record of nullable strings for profile and image data, a nullable verification flag, and
 * like and comment counts.
 */
package com.talvarex.evrorex.models

class Clip {
    var cid: String? = null
    var uid: String? = null
    var con: String? = null
    var nickname: String? = null
    var profile_image: String?=null
    var profile_thumb: String?=null
    var image: String? = null
    var isVerifiedProfile: Boolean? = null
    var mid: String? = null
    /**
     * The counts default to zero, not null.
     */
    var total_likes = 0
    var total_comments = 0
    var thumb_image: String? = null
}
