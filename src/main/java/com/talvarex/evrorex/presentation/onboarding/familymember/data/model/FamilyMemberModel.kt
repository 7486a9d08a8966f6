package com.talvarex.evrorex.presentation.onboarding.familymember.data.model

import android.os.Parcel
import android.os.Parcelable

data class FamilyMemberModel(
    val name: String? = null,
    val emailId: String? = null,
    val isKidsMode: Boolean? = null
) : Parcelable {
    /**
     * Must read in writeToParcel's order; the second readInt runs only when the flag is non-zero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(emailId)
        // A presence flag, followed by the value only when it is set
        if (isKidsMode == null) {
            parcel.writeInt(0)
            return
        }
        // null is written as 0, false as 1, 0 and true as 1, 1.
        parcel.writeInt(1)
        parcel.writeInt(if (isKidsMode) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator by this static field name.
     */
    companion object CREATOR : Parcelable.Creator<FamilyMemberModel> {
        override fun createFromParcel(parcel: Parcel): FamilyMemberModel {
            return FamilyMemberModel(parcel)
        }

        override fun newArray(size: Int): Array<FamilyMemberModel?> {
            return arrayOfNulls(size)
        }
    }
}
