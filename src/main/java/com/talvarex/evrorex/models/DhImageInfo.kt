/*
 * Carries optional image height, width and URL; any may be null.
 */
package com.talvarex.evrorex.models

data class DhImageInfo(
    val height: Int? = null,
    val width: Int? = null,
    val url: String? = null
)
