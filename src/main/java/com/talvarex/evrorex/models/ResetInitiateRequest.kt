/*
 * Wraps a single email, serialized by Gson under the email key and parcelled as one string.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ResetInitiateRequest(
    @SerializedName("email") val email: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ResetInitiateRequest> {
        /**
         * Reads back the one string written by writeToParcel, so a null email comes back as null.
         */
        override fun createFromParcel(parcel: Parcel) = ResetInitiateRequest(parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<ResetInitiateRequest>(size)
    }
}
