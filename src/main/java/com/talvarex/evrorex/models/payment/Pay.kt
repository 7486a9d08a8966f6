/*
 * Holds a payment result that Gson fills from the JSON keys named in the annotations, and lets it
 * be passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the thirteen fields in exactly the same order, because Parcel data
 * carries no field names. Strings are written as they are, and each Int? is written as a presence
 * flag. CREATOR is the entry point the framework uses to rebuild instances.
 */
package com.talvarex.evrorex.models.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Pay(
    @SerializedName("amount")
    val amount: String? = null,
    @SerializedName("orderId")
    val orderId: String? = null,
    @SerializedName("transId")
    val transId: String? = null,
    @SerializedName("bankRefId")
    val bankRefId: String? = null,
    @SerializedName("userId")
    val userId: Int? = null,
    @SerializedName("transDate")
    val transDate: Int? = null,
    @SerializedName("respMsg")
    val respMsg: String? = null,
    @SerializedName("currency")
    val currency: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("usrKey")
    val usrKey: String? = null,
    @SerializedName("failureMessage")
    val failureMessage: String? = null,
    @SerializedName("respCode")
    val respCode: Int? = null,
    @SerializedName("status")
    val status: String? = null
) : Parcelable {
    // Nullable ints are preceded by a presence flag (0 = null, 1 = value follows)
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()
    ) {
    }

    /**
     * Strings go in directly, since writeString accepts null. Each Int? becomes a flag and then
     * the value. For example, userId = 42 writes the ints 1 and then 42, while userId = null
     * writes a single 0, so the reader takes one or two ints to match.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeString(orderId)
        parcel.writeString(transId)
        parcel.writeString(bankRefId)
        if (userId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        }
        if (transDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(transDate)
        }
        parcel.writeString(respMsg)
        parcel.writeString(currency)
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(usrKey)
        parcel.writeString(failureMessage)
        if (respCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(respCode)
        }
        // status is written last. A new field has to be written here and read at the same position
        // in the Parcel constructor, or every read after it shifts.
        parcel.writeString(status)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Pay> {
            override fun createFromParcel(parcel: Parcel): Pay {
                return Pay(parcel)
            }

            // Allocates an array of nulls for the framework to fill when it unparcels arrays of
            // Pay.
            override fun newArray(size: Int): Array<Pay?> {
                return arrayOfNulls(size)
            }
        }
    }
}
