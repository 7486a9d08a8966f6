/*
 * Carries one page of edition search results, plus an optional error text, and lets Android pass
 * it between components through a Parcel. writeToParcel flattens the fields in a fixed order and
 * CREATOR.createFromParcel reads them back in that same order. The nested EdtDetail follows the
 * same pattern for each edition, and the outer list stores its elements by calling each element's
 * own writeToParcel, so they are read back with EdtDetail.createFromParcel. Any field added or
 * reordered must change both the writer and the reader at the same position.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class IssueSearchResponse(val edt_details: List<EdtDetail>?, val hitsPerPage: Int?,
                               val mag_iss_ver: Int?, val nbHits: Int?, val nbPages: Int?,
                               val page: Int?,
                               val error: String?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The list is written as a presence flag, then a count, then each element's fields inline.
        // A null list writes just 0. Two details write 1, 2, then both details. An empty list
        // writes 1, 0 and reads back as an empty list, not null.
        if (edt_details == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(edt_details.size)
            for (i in edt_details) {
                i.writeToParcel(parcel, flags)
            }
        }
        // Each nullable Int uses the same encoding: 0 when null, else 1 followed by the value. So
        // hitsPerPage of 20 writes 1, 20, and null writes only 0.
        if (hitsPerPage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(hitsPerPage)
        }
        if (mag_iss_ver == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(mag_iss_ver)
        }
        if (nbHits == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(nbHits)
        }
        if (nbPages == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(nbPages)
        }
        if (page == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(page)
        }
        // writeString takes null directly, so error needs no flag. It is written last and must
        // stay the last value read.
        parcel.writeString(error)
    }

    /**
     * Zero means none of these fields hold file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IssueSearchResponse> {
        override fun createFromParcel(parcel: Parcel): IssueSearchResponse {
            // Only 0 means null; any other flag value is read as present.
            val edt_details = when (parcel.readInt() == 0) {
                true -> null
                else -> {
                    // The count n drives how many elements are read. Each element is read with the
                    // nested creator directly because no type information was written before it.
                    parcel.readInt().let { n ->
                        mutableListOf<EdtDetail>().apply {
                            repeat(n) {
                                add(EdtDetail.createFromParcel(parcel))
                            }
                        }
                    }
                }
            }
            // Kotlin evaluates arguments left to right, so each when consumes its flag and value
            // in constructor order: hitsPerPage, mag_iss_ver, nbHits, nbPages, page, then error.
            // This matches the write order.
            return IssueSearchResponse(
                    edt_details,
                    when (parcel.readInt() == 0) {
                        true -> null
                        else -> parcel.readInt()
                    },
                    when (parcel.readInt() == 0) {
                        true -> null
                        else -> parcel.readInt()
                    },
                    when (parcel.readInt() == 0) {
                        true -> null
                        else -> parcel.readInt()
                    },
                    when (parcel.readInt() == 0) {
                        true -> null
                        else -> parcel.readInt()
                    },
                    when (parcel.readInt() == 0) {
                        true -> null
                        else -> parcel.readInt()
                    },
                    parcel.readString())
        }

        /**
         * Parcelable.Creator requires this to build typed arrays; every slot starts as null.
         */
        override fun newArray(size: Int): Array<IssueSearchResponse?> {
            return arrayOfNulls(size)
        }
    }

    @Keep
    data class EdtDetail(val editionDescription: String?, val editionId: String?,
                         val editionImage: String?, val editionName: String?,
                         val editionPrice: String?,
                         val editionPriceIdentifier: String?,
                         val editionPriceIdentifierMynewsstand: String?,
                         val editionPriceIdentifierNewsstand: String?,
                         val editionPriceIdentifierNsAnd: String?,
                         val editionPriceIdentifierSph: String?,
                         val editionPublished: Int?, val format_type: String?,
                         val is_sharing: Int?, val new_imgPath: String?,
                         val number_pages: Int?) : Parcelable {

        /**
         * Ten Strings come first. After them, the nullable Ints editionPublished, is_sharing and
         * number_pages each use the 0 or 1 flag and are interleaved with format_type and
         * new_imgPath.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(editionDescription)
            parcel.writeString(editionId)
            parcel.writeString(editionImage)
            parcel.writeString(editionName)
            parcel.writeString(editionPrice)
            parcel.writeString(editionPriceIdentifier)
            parcel.writeString(editionPriceIdentifierMynewsstand)
            parcel.writeString(editionPriceIdentifierNewsstand)
            parcel.writeString(editionPriceIdentifierNsAnd)
            parcel.writeString(editionPriceIdentifierSph)
            if (editionPublished == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(editionPublished)
            }
            parcel.writeString(format_type)
            if (is_sharing == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(is_sharing)
            }
            parcel.writeString(new_imgPath)
            if (number_pages == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(number_pages)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<EdtDetail> {
            override fun createFromParcel(parcel: Parcel): EdtDetail {
                // Positional arguments must line up with writeToParcel. Swapping two String fields
                // here still compiles but silently swaps their values.
                return EdtDetail(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        when (parcel.readInt() == 0) {
                            true -> null
                            else -> parcel.readInt()
                        },
                        parcel.readString(),
                        when (parcel.readInt() == 0) {
                            true -> null
                            else -> parcel.readInt()
                        },
                        parcel.readString(),
                        when (parcel.readInt() == 0) {
                            true -> null
                            else -> parcel.readInt()
                        })
            }

            /**
             * Returns a null-filled array of the requested size for the framework to fill.
             */
            override fun newArray(size: Int): Array<EdtDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
