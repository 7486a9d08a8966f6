/*
 * Carries a content preference's name and numeric id, mapped from JSON by Gson through the
 * serialized names and passed between Android components as a Parcelable. The Parcel constructor
 * must read fields in the order writeToParcel writes them: the name, then a presence flag, then
 * the id only when the flag is 1.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ContentPreference(
    @SerializedName("name") val name: String?=null,
    @SerializedName("id") val id: Int?=null
) : Parcelable {
    /**
     * When the flag is 0, no further int is read, so the id stays null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // A leading 0/1 marks whether an id follows
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentPreference> {
        override fun createFromParcel(parcel: Parcel): ContentPreference {
            return ContentPreference(parcel)
        }

        override fun newArray(size: Int): Array<ContentPreference?> {
            return arrayOfNulls(size)
        }
    }
}
