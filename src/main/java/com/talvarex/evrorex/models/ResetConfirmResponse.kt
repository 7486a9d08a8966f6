/*
 * Holds a message, an error and a nullable status decoded by Gson, and can be written to and
 * rebuilt from a Parcel in a fixed order.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ResetConfirmResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("status") val status: Boolean? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(error)
        // Presence flag, then the value
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (status) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ResetConfirmResponse> {
        /**
         * Reads the presence flag first: 0 gives a null status and no second int is read;
         * otherwise the next int decides, with nonzero meaning true, so the ints 1 then 0 give
         * false.
         */
        override fun createFromParcel(parcel: Parcel) = ResetConfirmResponse(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<ResetConfirmResponse>(size)
    }
}
