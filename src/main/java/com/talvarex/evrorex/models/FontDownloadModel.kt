/*
 * Parcelable pairing of a domain with font names, via @Parcelize.
 */
package com.talvarex.evrorex.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FontDownloadModel(
    val domain: String,
    val fontNames: List<String>
    ) : Parcelable
