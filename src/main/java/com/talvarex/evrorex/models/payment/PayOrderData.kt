/*
 * Bundles a Pay, a User, the pixelsTriggered strings and an Order into one object that Gson fills
 * and that moves between Android components as a Parcelable. Each nested object is written through
 * its own writeToParcel after a presence flag. The private constructor reads them back in the same
 * order, using Pay.CREATOR and the creators that parcelableCreator finds for User and Order.
 */
package com.talvarex.evrorex.models.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class PayOrderData(
    @SerializedName("pay")
    val pay: Pay? = null,
    @SerializedName("user")
    val user: User? = null,
    @SerializedName("pixelsTriggered")
    val pixelsTriggered: List<String>? = null,
    @SerializedName("order")
    val order: Order? = null
) : Parcelable {
    // Nested objects are preceded by a presence flag (0 = null, 1 = object follows)
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else Pay.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<User>().createFromParcel(parcel),
        parcel.createStringArrayList(),
        if (parcel.readInt() == 0) null else parcelableCreator<Order>().createFromParcel(parcel)
    )

    /**
     * Writes in this order: pay, user, pixelsTriggered, order. A null pay writes only the int 0.
     * The list needs no flag of its own because writeStringList records a null list itself, and
     * createStringArrayList reads that back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (pay == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            pay.writeToParcel(parcel, flags)
        }
        if (user == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            user.writeToParcel(parcel, flags)
        }
        parcel.writeStringList(pixelsTriggered)
        if (order == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            order.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Exposed as a static field so the framework can find it when unparceling PayOrderData.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<PayOrderData> {
            override fun createFromParcel(parcel: Parcel): PayOrderData {
                return PayOrderData(parcel)
            }

            override fun newArray(size: Int): Array<PayOrderData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
