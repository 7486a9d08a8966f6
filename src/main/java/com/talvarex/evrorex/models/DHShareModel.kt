/*
 * Bundles user details with article, magazine, format and page identifiers so they can be passed
 * between Android components as a Parcelable. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so a change to one must be mirrored in the other.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable

data class DHShareModel(
    val userDetails: UserDetails?,
    val articleId: String?,
    val magId: String?,
    val formatType: String?,
    val pageNo: String?
):Parcelable{
    /**
     * This class's class loader must be able to load UserDetails, and a null user written earlier
     * is read back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(DHShareModel::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flags value is passed on to the nested user details.
        parcel.writeParcelable(userDetails, flags)
        parcel.writeString(articleId)
        parcel.writeString(magId)
        parcel.writeString(formatType)
        parcel.writeString(pageNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DHShareModel> {
        override fun createFromParcel(parcel: Parcel): DHShareModel {
            return DHShareModel(parcel)
        }

        override fun newArray(size: Int): Array<DHShareModel?> {
            return arrayOfNulls(size)
        }
    }
}
