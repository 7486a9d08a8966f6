/*
 * Pairs an optional icon string with optional Text. The pair is read from the JSON keys icon and
 * text and passed between Android components as a Parcelable.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DescriptionItem(
	@SerializedName("icon")
	val icon: String? = null,
	@SerializedName("text")
	val text: Text? = null
) : Parcelable {
	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<DescriptionItem> = object : Parcelable.Creator<DescriptionItem> {
			override fun createFromParcel(source: Parcel): DescriptionItem {
				// a leading int flags whether the text is present
				return DescriptionItem(
					source.readString(),
					if (source.readInt() == 0) null else Text.CREATOR.createFromParcel(source)
				)
			}

			override fun newArray(size: Int): Array<DescriptionItem?> {
				return arrayOfNulls(size)
			}
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Writes the icon first, then the presence flag and text, in the exact order createFromParcel
	 * reads them back. Reordering either side misaligns every later read.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(icon)
		if (text == null) {
			dest.writeInt(0)
		} else {
			dest.writeInt(1)
			text.writeToParcel(dest, flags)
		}
	}
}
