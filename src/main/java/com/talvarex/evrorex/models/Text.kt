/*
 * Holds one optional string that Gson fills from the JSON key "en" and that travels through an
 * Android Parcel as a single string value.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Text(
    @SerializedName("en")
    val en: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(en)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Text> {
        override fun createFromParcel(parcel: Parcel): Text {
            // Reads back the one string written by writeToParcel; a null written there returns as
            // null.
            return Text(parcel.readString())
        }

        override fun newArray(size: Int): Array<Text?> {
            return arrayOfNulls(size)
        }
    }
}
