/*
 * Carries a user id and security code as two nullable strings, keyed for Gson by their JSON names
 * and passed through a Parcel in a fixed order.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ValidatePinRequest(
    @SerializedName("userId")
    val userId: String? = null,
    @SerializedName("securityCode")
    val securityCode: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userId)
        dest.writeString(securityCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ValidatePinRequest> {
        override fun createFromParcel(parcel: Parcel): ValidatePinRequest {
            // Arguments are evaluated left to right, so the first string read becomes userId,
            // matching the write order.
            return ValidatePinRequest(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ValidatePinRequest?> {
            return arrayOfNulls(size)
        }
    }
}
