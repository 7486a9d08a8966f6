/*
 * Pairs an email and an otp, keyed for Gson and parcelled as two strings that are written and read
 * in the same order.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ResetValidateRequest(
    @SerializedName("email") val email: String? = null,
    @SerializedName("otp") val otp: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(otp)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ResetValidateRequest> {
        /**
         * The email is read first because writeToParcel wrote it first; swapping the order would
         * put the otp into email.
         */
        override fun createFromParcel(parcel: Parcel) = ResetValidateRequest(
            parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<ResetValidateRequest>(size)
    }
}
