/*
 * Carries four optional string fields, named for Gson through SerializedName, and flattens them to
 * a Parcel in a fixed order that the private constructor reads back.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MGCampaignRequest(
    @SerializedName("source") val source: String? = null,
    @SerializedName("sourceId") val sourceId: String? = null,

    @SerializedName("userId") val userId: String? = null,
    @SerializedName("udid") val udid: String? = null
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them, so any reorder on one side must be
     * mirrored on the other.
     */
    private constructor(parcel: Parcel) : this(
            source = parcel.readString(),
            sourceId = parcel.readString(),

            userId = parcel.readString(),
            udid = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(source)
        parcel.writeString(sourceId)

        parcel.writeString(userId)
        parcel.writeString(udid)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so the Android runtime finds it when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<MGCampaignRequest> {
        override fun createFromParcel(parcel: Parcel): MGCampaignRequest = MGCampaignRequest(parcel)

        override fun newArray(size: Int): Array<MGCampaignRequest?> = arrayOfNulls(size)
    }
}
