/*
 * Holds one optional feedConfigVersion string and, unlike the others, implements no Parcelable.
 */
package com.talvarex.evrorex.models

data class VersionInfo (
    val feedConfigVersion: String? = null
)
