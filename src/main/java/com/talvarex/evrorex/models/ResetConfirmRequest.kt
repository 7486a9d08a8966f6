/*
 * Carries five nullable strings serialized by Gson under the keys in SerializedName, and can be
 * flattened into a Parcel to move between Android components.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ResetConfirmRequest(
    @SerializedName("userId") val userId: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("securityCode") val securityCode: String? = null,
    @SerializedName("reenterSecurityCode") val reenterSecurityCode: String? = null
) : Parcelable {
    /**
     * Writes all five fields in constructor order; writeString accepts null, so a missing value
     * comes back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(email)
        parcel.writeString(token)
        parcel.writeString(securityCode)
        parcel.writeString(reenterSecurityCode)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ResetConfirmRequest> {
        /**
         * Reads the strings in exactly the order they were written, so each one lands in its own
         * constructor slot.
         */
        override fun createFromParcel(parcel: Parcel) = ResetConfirmRequest(
            parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<ResetConfirmRequest>(size)
    }
}
