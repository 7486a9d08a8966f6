/*
 * Mutable holder of a nickname and a blocked flag defaulting to true.
 */
package com.talvarex.evrorex.models

class BlockedUserList {
    var isBlocked = true
    var nick_name: String? = null
}
