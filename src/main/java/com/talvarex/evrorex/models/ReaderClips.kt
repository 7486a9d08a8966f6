/*
 * Holds one clip record with image, page, issue, profile, like and layout fields, and copies it
 * through an Android Parcel. The secondary constructor reads the values in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor. Adding,
 * removing or reordering a field therefore means changing both lists together. Booleans travel as
 * single bytes, and the nullable imageRatio travels as a tagged value, so a null ratio survives
 * the round trip.
 */
package com.talvarex.evrorex.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * Lint's ParcelCreator check is silenced here; the Creator is the companion object named CREATOR
 * below.
 */
@SuppressLint("ParcelCreator")
class ReaderClips(
        var image: String? = null,
        var total_comments: Int = 0,
        var ad: String? = null,
        var magName: String? = null,
        var iid: String? = null,
        var thumb_image: String? = null,
        var description: String? = null,
        var mid: String? = null,
        var isGold: String? = null,
        var image_width: String? = null,
        var total_pages: String? = null,
        var total_likes: String? = null,
        var view: String? = null,
        var image_height: String? = null,
        var issue_name: String? = null,
        var nickname: String? = null,
        var page: String? = null,
        var cid: String? = null,
        var profile_image: String? = null,
        var profile_thumb: String? = null,
        var isFavourited: Boolean = false,
        var imageRatio: Float? = null,
        var columns: Int = 0,
        var color_code: String? = null,
        var tempPage: Int = 0,
        var firstPosition: Int = 0,
        var lastPosition: Int = 0,
        var AgeRat: String? = null,
        var cat: String? = null,
        var lang: String? = null,
        var Con: String? = null,
        var hashtag:List<String>?=null,
        var totalRecords:Int=0,
        var tmpNextPage:String?="",
        var featured:String?=null,
        var isVerifiedProfile:Boolean=false
):Parcelable {

        /**
         * Reads fields by position. The 21st value is a byte turned into isFavourited, where any
         * nonzero byte is true. The 22nd is a boxed Float or null. createStringArrayList restores
         * hashtag and returns null when a null list was written.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readInt(),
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
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readByte() != 0.toByte(),
                parcel.readValue(Float::class.java.classLoader) as? Float,
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readByte() != 0.toByte()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(image)
                parcel.writeInt(total_comments)
                parcel.writeString(ad)
                parcel.writeString(magName)
                parcel.writeString(iid)
                parcel.writeString(thumb_image)
                parcel.writeString(description)
                parcel.writeString(mid)
                parcel.writeString(isGold)
                parcel.writeString(image_width)
                parcel.writeString(total_pages)
                parcel.writeString(total_likes)
                parcel.writeString(view)
                parcel.writeString(image_height)
                parcel.writeString(issue_name)
                parcel.writeString(nickname)
                parcel.writeString(page)
                parcel.writeString(cid)
                parcel.writeString(profile_image)
                parcel.writeString(profile_thumb)
                // Writes 1 for true and 0 for false, and the reader treats any nonzero byte as
                // true.
                parcel.writeByte(if (isFavourited) 1 else 0)
                // writeValue stores a type tag before the float, so a null ratio is written as a
                // null tag and read back as null.
                parcel.writeValue(imageRatio)
                parcel.writeInt(columns)
                parcel.writeString(color_code)
                parcel.writeInt(tempPage)
                parcel.writeInt(firstPosition)
                parcel.writeInt(lastPosition)
                parcel.writeString(AgeRat)
                parcel.writeString(cat)
                parcel.writeString(lang)
                parcel.writeString(Con)
                // A null hashtag list is written as a length of -1, which createStringArrayList
                // reads back as null, keeping null distinct from an empty list.
                parcel.writeStringList(hashtag)
                parcel.writeInt(totalRecords)
                // tmpNextPage defaults to an empty string but may be null, and writeString
                // preserves either.
                parcel.writeString(tmpNextPage)
                parcel.writeString(featured)
                parcel.writeByte(if (isVerifiedProfile) 1 else 0)
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<ReaderClips> {


                override fun createFromParcel(parcel: Parcel): ReaderClips {
                        return ReaderClips(parcel)
                }

                /**
                 * Returns an array of nulls of the requested size for the framework to fill.
                 */
                override fun newArray(size: Int): Array<ReaderClips?> {
                        return arrayOfNulls(size)
                }
        }
}
