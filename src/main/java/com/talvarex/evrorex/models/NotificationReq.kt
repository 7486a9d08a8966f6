/*
 * Mutable request holder of four non-null strings, with data-class equality and copy.
 */
package com.talvarex.evrorex.models

data class NotificationReq(
    var type: String,
    var lang: String,
    var uid: String,
    var os: String
) {}
