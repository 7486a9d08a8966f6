/*
 * Holds two string values; equality, hashing and copies use both fields.
 */
package com.talvarex.evrorex.models

data class Widgets(
    val id : String,
    val isRead : String
)
