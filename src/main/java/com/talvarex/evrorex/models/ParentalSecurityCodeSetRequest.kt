/*
 * Wraps one nullable user id and parcels it as a single string, which createFromParcel reads back
 * into the constructor.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable

data class ParentalSecurityCodeSetRequest(
	val userId: String?
) : Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The sole field goes through writeString, so a null id survives the round trip.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(userId)
	}

	companion object CREATOR : Parcelable.Creator<ParentalSecurityCodeSetRequest> {
		override fun createFromParcel(parcel: Parcel): ParentalSecurityCodeSetRequest {
			return ParentalSecurityCodeSetRequest(
				parcel.readString()
			)
		}

		override fun newArray(size: Int): Array<ParentalSecurityCodeSetRequest?> {
			return arrayOfNulls(size)
		}
	}
}
