/*
 * Holds a Gson-mapped reply of a message, an error string and a nullable status flag, and can be
 * passed as a Parcelable. The strings are written directly, while status takes one or two ints so
 * that null, false and true stay distinct.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ChangePinResponse(
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("error")
    val error: String? = null,
    @SerializedName("status")
    val status: Boolean? = null
):Parcelable {
    /**
     * The first readInt is the presence flag, and a second int is read only when that flag is
     * non-zero; for example 1 then 0 gives false, and a lone 0 gives null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(error)
        // A presence flag precedes the value so null survives the round trip
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (status) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChangePinResponse> {
        override fun createFromParcel(parcel: Parcel): ChangePinResponse {
            return ChangePinResponse(parcel)
        }

        override fun newArray(size: Int): Array<ChangePinResponse?> {
            return arrayOfNulls(size)
        }
    }
}
