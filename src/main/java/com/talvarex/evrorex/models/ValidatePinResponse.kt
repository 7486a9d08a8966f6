/*
 * Holds an optional content preference, an error string and a status flag, mapped from JSON by
 * Gson and passed through a Parcel. Each nullable non-string field is preceded by a 0 or 1
 * presence flag, and createFromParcel reads the fields back in the same order they were written.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ValidatePinResponse(
    @SerializedName("contentPreference")
    val contentPreference: ContentPreference? = null,
    @SerializedName("error")
    val error: String? = null,
    @SerializedName("status")
    val status: Boolean? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (contentPreference == null) dest.writeInt(0) else with(dest) {
            writeInt(1)
            contentPreference.writeToParcel(this, flags)
        }
        dest.writeString(error)
        if (status == null) dest.writeInt(0) else with(dest) {
            writeInt(1)
            // A false status writes 1 then 0, true writes 1 then 1, and null writes only 0.
            writeInt(if (status) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ValidatePinResponse> {
        override fun createFromParcel(parcel: Parcel): ValidatePinResponse {
            return ValidatePinResponse(
                if (parcel.readInt() == 0) null else ContentPreference.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
        }

        override fun newArray(size: Int): Array<ValidatePinResponse?> {
            return arrayOfNulls(size)
        }
    }
}
