/*
 * Carries per-platform call-to-action strings for a banner, read from JSON by Gson and passed
 * between Android components as a Parcelable.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BannersCTA(
	@field:SerializedName("ios")
	val ios: String? = null,

	@field:SerializedName("android")
	val android: String? = null
): Parcelable {
	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<BannersCTA> = object : Parcelable.Creator<BannersCTA> {
			override fun createFromParcel(source: Parcel): BannersCTA {
				// Reads ios then android, the same order writeToParcel writes them; changing
				// either order would swap the two values.
				return BannersCTA(source.readString(), source.readString())
			}

			override fun newArray(size: Int): Array<BannersCTA?> {
				return arrayOfNulls(size)
			}
		}
	}
	override fun describeContents(): Int {
		return 0
	}
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(ios)
		dest.writeString(android)
	}

}
