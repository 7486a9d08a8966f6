/*
 * Carries a status query made of a numeric type and an order string, serialized by Gson under the
 * annotated keys and parcelable between components.
 */
package com.talvarex.evrorex.models.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaymentOrderStatusRequest(
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("order")
    val order: String? = null
) : Parcelable {

    /**
     * token is declared outside the primary constructor, so equals, hashCode, toString and copy
     * ignore it. writeToParcel does not write it, and an unparceled instance starts with an empty
     * token.
     */
    var token: String = ""

    // The type is preceded by a presence flag (0 = null, 1 = value follows)
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type)
        }
        parcel.writeString(order)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentOrderStatusRequest> {
        override fun createFromParcel(parcel: Parcel): PaymentOrderStatusRequest {
            return PaymentOrderStatusRequest(parcel)
        }

        override fun newArray(size: Int): Array<PaymentOrderStatusRequest?> {
            return arrayOfNulls(size)
        }
    }
}
