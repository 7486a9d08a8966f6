/*
 * Holds two optional string lists that Gson fills from the JSON keys "default" and "in", and
 * parcels them as string lists in that order. createFromParcel must read them back in the same
 * order.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NudgeImages(

	@field:SerializedName("default")
	val jsonMemberDefault: List<String>? = null,

	@field:SerializedName("in")
	val imagesIn: List<String>? = null
) : Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeStringList(jsonMemberDefault)
		parcel.writeStringList(imagesIn)
	}

	companion object CREATOR : Parcelable.Creator<NudgeImages> {
		/**
		 * A list that was written as null reads back as null.
		 */
		override fun createFromParcel(parcel: Parcel): NudgeImages {
			return NudgeImages(
				parcel.createStringArrayList(),
				parcel.createStringArrayList()
			)
		}

		override fun newArray(size: Int): Array<NudgeImages?> {
			return arrayOfNulls(size)
		}
	}
}
