/*
 * Holds four optional string fields; each defaults to null, so any subset can be given.
 */
package com.talvarex.evrorex.models

data class DhSource(
    val id: String? = null,
    val displayName: String? = null,
    val imageUrl: String? = null,
    val displayNameEnglish: String? = null
)
