package com.talvarex.evrorex.models

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Contains optional experiment parameters
 */
@Parcelize
data class ExperimentParams(
        @SerializedName("abTestingTag")
        val abTestingTag: String?= null

): Parcelable
