/*
 * Bundles five preference strings with a user_id; all are required and mutable.
 */
package com.talvarex.evrorex.models

data class EmailPrefReq(
    var eoffers: String,
    var enotifications: String,
    var etrends: String,
    var earticles: String,
    var edigest: String,
    var user_id: String
)
