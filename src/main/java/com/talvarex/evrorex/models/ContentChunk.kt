/*
 * Pairs a piece of text with a Boolean isTextView flag.
 */
package com.talvarex.evrorex.models

data class ContentChunk(
    val contentText: String,
    val isTextView: Boolean
)
