/*
 * Wraps one required, mutable user_id string.
 */
package com.talvarex.evrorex.models

data class EmailPref(var user_id: String)
