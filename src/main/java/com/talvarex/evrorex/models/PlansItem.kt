/*
 * Holds one plan's duration, base and discount SKUs and display pricing, mapped from JSON by Gson
 * field names, and flattens it into an Android Parcel so it can be passed between components.
 * writeToParcel and createFromParcel must handle the same fields in the same order, and each
 * nullable nested value is preceded by an int flag: 0 for null, 1 for present.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PlansItem(

	@field:SerializedName("duration")
	val duration: Int? = null,

	@field:SerializedName("baseSku")
	var baseSku: BaseSku? = null,

	@field:SerializedName("discountSku")
	val discountSku: DiscountSku? = null,

	val priceFormatted:String?="",
	val discountPercent:Int=0,
	val basePrice:String=""
):Parcelable{
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// A null duration writes only 0, while 12 writes 1 then 12, so the reader consumes the
		// flag before the value.
		if(duration==null) parcel.writeInt(0)
		else{
			parcel.writeInt(1)
			duration.let { parcel.writeInt(it) }
		}

		if(baseSku==null) parcel.writeInt(0)
		else{
			parcel.writeInt(1)
			baseSku?.writeToParcel(parcel,flags)
		}

		if(discountSku==null) parcel.writeInt(0)
		else{
			parcel.writeInt(1)
			discountSku?.writeToParcel(parcel,flags)
		}

		parcel.writeString(priceFormatted)
		parcel.writeInt(discountPercent)
		parcel.writeString(basePrice)
	}

	companion object CREATOR : Parcelable.Creator<PlansItem> {
		override fun createFromParcel(parcel: Parcel): PlansItem {
			// Kotlin evaluates these arguments left to right, which keeps the reads in write
			// order.
			return PlansItem(
				if(parcel.readInt()==0) null else parcel.readInt(),
				if(parcel.readInt()==0) null else BaseSku.CREATOR.createFromParcel(parcel),
				if(parcel.readInt()==0) null else DiscountSku.CREATOR.createFromParcel(parcel),
				parcel.readString(),
				parcel.readInt(),
				parcel.readString()!!
			)
		}

		override fun newArray(size: Int): Array<PlansItem?> {
			return arrayOfNulls(size)
		}
	}
}
