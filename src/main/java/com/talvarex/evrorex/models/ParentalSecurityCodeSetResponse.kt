/*
 * Carries two nullable Boolean flags across Android Parcels. Each flag is written as a presence
 * int (0 for null, 1 otherwise), then its value int only when present, and CREATOR reads them back
 * in that exact order.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable

data class ParentalSecurityCodeSetResponse(
    val status: Boolean?,
    val isSecurityCodeSet: Boolean?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // True is written as 1 and false as 0, so a false status writes 1 then 0.
            dest.writeInt(if (status) 1 else 0)
        }

        if (isSecurityCodeSet == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isSecurityCodeSet) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParentalSecurityCodeSetResponse> =
            object : Parcelable.Creator<ParentalSecurityCodeSetResponse> {
                override fun createFromParcel(parcel: Parcel): ParentalSecurityCodeSetResponse {
                    // Arguments are evaluated left to right, so the reads consume ints in the
                    // order writeToParcel wrote them. A presence int of 0 skips the value read,
                    // and any nonzero value becomes true.
                    return ParentalSecurityCodeSetResponse(
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<ParentalSecurityCodeSetResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
