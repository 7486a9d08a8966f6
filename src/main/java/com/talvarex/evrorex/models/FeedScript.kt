/*
 * Pairs CSS and script strings; both are required and non-null.
 */
package com.talvarex.evrorex.models

data class FeedScript(
    val css: String,
    val jsScript: String
)
