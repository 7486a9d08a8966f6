/*
 * Holds one mutable record: identifiers, message text, two timestamps, like and reply counts,
 * status and author profile fields. Numeric fields start at zero, and the rest start as null.
 */
package com.talvarex.evrorex.models

class Data {
        var uuid: String? = null
        var cid: String? = null
        var type: String? = null
        var message: String? = null
        var date: Long = 0
        var isViwerLiked: Boolean? = null
        var like_count = 0
        var reply_count = 0
        var status = 0
        var threadId: String? = null
        var msgId: String? = null
        var nickname: String? = null
        var profile_image: String? = null
        var isVerifiedProfile: Boolean? = null
        var profile_thumb: String? = null
        var dateTs: Long = 0
    }
