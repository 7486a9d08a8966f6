/*
 * Carries two platform-keyed strings that Gson maps from the "android" and "ios" keys, and that
 * can be passed through a Parcel.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DiscountSku(
    @SerializedName("android")
    val android: String? = null,
    @SerializedName("ios")
    val ios: String? = null
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes android before ios; createFromParcel reads back in the same order, so the two must
     * change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(android)
        dest.writeString(ios)
    }

    class Creator : Parcelable.Creator<DiscountSku> {
        override fun createFromParcel(source: Parcel): DiscountSku = DiscountSku(
            source.readString(),
            source.readString()
        )

        override fun newArray(size: Int): Array<DiscountSku?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiscountSku> = Creator()
    }
}
