/*
 * Holds a message, an error and a nullable status as decoded by Gson, and flattens itself to a
 * Parcel as two strings, a presence int and, only if status is set, a status int.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ResetInitiateResponse(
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

    companion object CREATOR : Parcelable.Creator<ResetInitiateResponse> {
        /**
         * Must mirror writeToParcel: a 0 flag means status was null and no second int follows;
         * otherwise 1 then 1 becomes true and 1 then 0 becomes false.
         */
        override fun createFromParcel(parcel: Parcel) = ResetInitiateResponse(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<ResetInitiateResponse>(size)
    }
}
