/*
 * Holds one preference: display text plus a key and its value.
 */
package com.talvarex.evrorex.models

data class NotificationPref(
    var title: String,
    var desc: String,
    var key: String,
    var value: String
)
