/*
 * Holds plan and offer data parsed from JSON by Gson, and lets it pass between Android components
 * as a Parcelable. writeToParcel flattens the nine constructor properties in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order. The parcel carries no field names,
 * so the two methods must always change together. Nested objects and list items use their own
 * parcel logic.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so any field may be missing from the JSON; each JSON key
 * matches its property name.
 */
data class PlanDetails(
    @SerializedName("images") val images: NudgeImages? = null,
    @SerializedName("plans") val plans: List<PlansItem?>? = null,
    @SerializedName("description") val description: List<DescriptionItem?>? = null,
    @SerializedName("placement") val placement: String? = null,
    @SerializedName("title") val title: Title? = null,
    @SerializedName("bannerImage") val bannerImage: String? = null,
    @SerializedName("extendedExclusiveOfferDurationSec") val extendedExclusiveOfferDurationSec: Long? = null,
    @SerializedName("bannerCTA") val bannerCTA: BannersCTA? = null,
    @SerializedName("exclusiveOfferDurationSec") val exclusiveOfferDurationSec: Int? = null
) : Parcelable {
    /**
     * Declared outside the constructor, so it is not parcelled, not part of equality, and is false
     * on every recreated copy until set again.
     */
    var offerExpired:Boolean = false

    /**
     * The order of writes here is the layout createFromParcel expects; adding, removing or
     * reordering a field needs the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable value is preceded by a presence flag (0 = null, 1 = present)
        if (images == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            images.writeToParcel(parcel, flags)
        }

        if (plans == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Lists write the flag, then the element count, then a flag per element; for example
            // plans = [a, null] writes 1, 2, 1, a's fields, 0.
            parcel.writeInt(plans.size)
            for (item in plans) {
                if (item == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, flags)
                }
            }
        }

        if (description == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(description.size)
            for (item in description) {
                if (item == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, flags)
                }
            }
        }

        // writeString encodes null itself, so placement and bannerImage need no separate presence
        // flag.
        parcel.writeString(placement)

        if (title == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            title.writeToParcel(parcel, flags)
        }

        parcel.writeString(bannerImage)

        if (extendedExclusiveOfferDurationSec == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Written as a long and read with readLong; if the widths differ, every later value is
            // misread.
            parcel.writeLong(extendedExclusiveOfferDurationSec)
        }

        if (bannerCTA == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            bannerCTA.writeToParcel(parcel, flags)
        }

        if (exclusiveOfferDurationSec == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(exclusiveOfferDurationSec)
        }

    }

    /**
     * Zero reports that no file descriptors are held in the parcelled data.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlanDetails> {
        override fun createFromParcel(parcel: Parcel): PlanDetails {
            // Each read takes the presence flag first, then the value only when the flag is
            // nonzero, step for step with writeToParcel.
            val images = if (parcel.readInt() == 0) null else NudgeImages.createFromParcel(parcel)

            val plans = if (parcel.readInt() == 0) null else {
                val plansSize = parcel.readInt()
                // Capacity comes from the stored count, and repeat adds exactly that many entries,
                // keeping nulls in their original positions.
                ArrayList<PlansItem?>(plansSize).apply {
                    repeat(plansSize) {
                        add(if (parcel.readInt() == 0) null else PlansItem.createFromParcel(parcel))
                    }
                }
            }

            val description = if (parcel.readInt() == 0) null else {
                val descriptionSize = parcel.readInt()
                ArrayList<DescriptionItem?>(descriptionSize).apply {
                    repeat(descriptionSize) {
                        add(if (parcel.readInt() == 0) null else DescriptionItem.CREATOR.createFromParcel(parcel))
                    }
                }
            }

            val placement = parcel.readString()

            val title = if (parcel.readInt() == 0) null else Title.createFromParcel(parcel)

            val bannerImage = parcel.readString()

            val extendedExclusiveOfferDurationSec = if (parcel.readInt() == 0) null else parcel.readLong()

            val bannerCTA = if (parcel.readInt() == 0) null else BannersCTA.CREATOR.createFromParcel(parcel)

            val exclusiveOfferDurationSec = if (parcel.readInt() == 0) null else parcel.readInt()

            // Arguments are positional, so they must follow the constructor's property order.
            return PlanDetails(
                images,
                plans,
                description,
                placement,
                title,
                bannerImage,
                extendedExclusiveOfferDurationSec,
                bannerCTA,
                exclusiveOfferDurationSec
            )
        }

        /**
         * Used by the framework to build typed arrays; every slot starts as null.
         */
        override fun newArray(size: Int): Array<PlanDetails?> {
            return arrayOfNulls(size)
        }
    }
}
