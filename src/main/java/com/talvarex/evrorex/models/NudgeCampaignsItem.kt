/*
 * Holds one campaign entry that Gson fills from the annotated JSON keys, and flattens it into an
 * Android Parcel by hand. writeToParcel emits fields in constructor order, and CREATOR reads them
 * back in that same order. Both methods must change together whenever a field is added, removed or
 * reordered, or every later value is misread.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.google.gson.annotations.SerializedName

data class NudgeCampaignsItem(

	@field:SerializedName("experimentParams")
	val experimentParams: ExperimentParams? = null,

	@field:SerializedName("planDetails")
	val planDetails: PlanDetails? = null,

	@field:SerializedName("start")
	val start: Int? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("source_id")
	val sourceId: String? = null,

	@field:SerializedName("source")
	val source: String? = null,

	@field:SerializedName("expiry")
	val expiry: Int? = null,

	@field:SerializedName("refreshTTLSeconds")
	val refreshTTLSeconds: Int? = null,

	@field:SerializedName("priority")
	val priority: Int? = null,

	@field:SerializedName("triggers")
	val triggers: String? = null,

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("freqCap")
	val freqCap: FrequencyCap? = null
) : Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Each nullable Int or nested object is preceded by a presence flag. A null id writes just 0,
	 * while id = 7 writes 1 and then 7.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if (experimentParams == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			experimentParams.writeToParcel(parcel, flags)
		}
		if (planDetails == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			planDetails.writeToParcel(parcel, flags)
		}
		if (start == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(start)
		}
		if (id == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(id)
		}
		// Strings get no flag because writeString records a null by itself.
		parcel.writeString(sourceId)
		parcel.writeString(source)
		if (expiry == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(expiry)
		}
		if (refreshTTLSeconds == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(refreshTTLSeconds)
		}
		if (priority == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(priority)
		}
		parcel.writeString(triggers)
		parcel.writeString(status)
		if (freqCap == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			freqCap.writeToParcel(parcel, flags)
		}
	}

	/**
	 * Reads values in exactly the order that writeToParcel wrote them, and any non-zero flag
	 * counts as a present value.
	 */
	companion object CREATOR : Parcelable.Creator<NudgeCampaignsItem> {
		override fun createFromParcel(parcel: Parcel): NudgeCampaignsItem {
			// The arguments are positional, so their order must match the constructor's parameter
			// order as well as the write order.
			return NudgeCampaignsItem(
				if (parcel.readInt() == 0) null else parcelableCreator<ExperimentParams>().createFromParcel(parcel),
				if (parcel.readInt() == 0) null else PlanDetails.CREATOR.createFromParcel(parcel),
				if (parcel.readInt() == 0) null else parcel.readInt(),
				if (parcel.readInt() == 0) null else parcel.readInt(),
				parcel.readString(),
				parcel.readString(),
				if (parcel.readInt() == 0) null else parcel.readInt(),
				if (parcel.readInt() == 0) null else parcel.readInt(),
				if (parcel.readInt() == 0) null else parcel.readInt(),
				parcel.readString(),
				parcel.readString(),
				if (parcel.readInt() == 0) null else parcelableCreator<FrequencyCap>().createFromParcel(parcel)
			)
		}

		override fun newArray(size: Int): Array<NudgeCampaignsItem?> {
			return arrayOfNulls(size)
		}
	}
}
