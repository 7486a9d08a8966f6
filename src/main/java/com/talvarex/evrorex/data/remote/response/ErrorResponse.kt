/*
 * Holds an optional error message and makes it Parcelable by hand, writing and reading that one
 * nullable string.
 */
package com.talvarex.evrorex.data.remote.response

import android.os.Parcel
import android.os.Parcelable

data class ErrorResponse (
    val error: String?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel must read fields in the same order they are written here, so any added
     * field needs changes in both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(error)
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorResponse> = ErrorResponseCreator()
    }

    class ErrorResponseCreator: Parcelable.Creator<ErrorResponse>{
        override fun createFromParcel(parcel: Parcel): ErrorResponse {
            return ErrorResponse(parcel.readString())
        }

        override fun newArray(size: Int): Array<ErrorResponse?> {
            return arrayOfNulls(size)
        }
    }
}
