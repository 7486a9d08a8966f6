/*
 * Carries a user id, an old security code, a new one and a re-entered copy as a Gson-mapped object
 * that can also travel in a Parcel. All four fields are nullable strings. The parcel constructor
 * reads them in exactly the order writeToParcel writes them, so reordering either side would shift
 * values into the wrong fields, for example the new code landing in oldSecurityCode.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ChangePinRequest(
    @SerializedName("userId")
    val userId: String? = null,
    @SerializedName("oldSecurityCode")
    val oldSecurityCode: String? = null,
    @SerializedName("newSecurityCode")
    val newSecurityCode: String? = null,
    @SerializedName("reenterSecurityCode")
    val reenterSecurityCode: String? = null
):Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(oldSecurityCode)
        parcel.writeString(newSecurityCode)
        parcel.writeString(reenterSecurityCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChangePinRequest> {
        override fun createFromParcel(parcel: Parcel): ChangePinRequest {
            return ChangePinRequest(parcel)
        }

        override fun newArray(size: Int): Array<ChangePinRequest?> {
            return arrayOfNulls(size)
        }
    }
}
