/*
 * Parcelable holder of one optional limit.
 */
package com.talvarex.evrorex.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class FrequencyCap(
    @SerializedName("limit")
    val limit: Int? = null
) : Parcelable
