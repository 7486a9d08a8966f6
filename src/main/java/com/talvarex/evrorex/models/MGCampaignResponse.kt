/*
 * Wraps a nullable list of nullable NudgeCampaignsItem entries and a nullable status flag, named
 * for Gson and flattenable to a Parcel. The private constructor must consume ints and items in
 * exactly the order writeToParcel emits them, since a Parcel carries no field names.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MGCampaignResponse(
    @SerializedName("nudgeCampaigns") val nudgeCampaigns: List<NudgeCampaignsItem?>? = null,
    @SerializedName("status") val status: Boolean? = null
) : Parcelable {
    /**
     * Example: a list [item, null] with status false is read as 1, 2, 1, the item's data, 0, then
     * 1, 0.
     */
    private constructor(parcel: Parcel) : this(
            nudgeCampaigns = if (parcel.readInt() == 0) null else List(parcel.readInt()) {
                if (parcel.readInt() == 0) null else NudgeCampaignsItem.CREATOR.createFromParcel(parcel)
            },
            status = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence flag for the list, then its size and a presence flag before each item
        if (nudgeCampaigns == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(nudgeCampaigns.size)
            for (item in nudgeCampaigns) {
                if (item == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, flags)
                }
            }
        }
        // A null status writes only the 0 flag, so the reader skips reading a value int.
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (status) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MGCampaignResponse> {
        override fun createFromParcel(parcel: Parcel): MGCampaignResponse = MGCampaignResponse(parcel)

        override fun newArray(size: Int): Array<MGCampaignResponse?> = arrayOfNulls(size)
    }
}
