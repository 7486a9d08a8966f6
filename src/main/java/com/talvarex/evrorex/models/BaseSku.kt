/*
 * Holds a nullable android and ios string pair, mapped by Gson through SerializedName and passed
 * between components as a Parcelable; the parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BaseSku(
    @SerializedName("android")
    val android: String? = null,
    @SerializedName("ios")
    val ios: String? = null
):Parcelable {
    /**
     * Reads android first, then ios, matching writeToParcel, so a null written for either comes
     * back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(android)
        parcel.writeString(ios)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseSku> {
        override fun createFromParcel(parcel: Parcel): BaseSku {
            return BaseSku(parcel)
        }

        override fun newArray(size: Int): Array<BaseSku?> {
            return arrayOfNulls(size)
        }
    }
}
