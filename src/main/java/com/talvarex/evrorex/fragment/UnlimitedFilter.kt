/*
 * Holds the selections of a content filter as strings, where an empty string means unset, and
 * derives from them presence flags, an emptiness check and a single active filter type. Parcelable
 * is implemented by hand, writing and reading the fields in one fixed order, so the filter can
 * travel in a Bundle or Intent. Equality and hashing cover all ten constructor fields, including
 * the name fields and lastSelectedFilter.
 */
package com.talvarex.evrorex.fragment

import android.os.Parcel
import android.os.Parcelable

class UnlimitedFilter(
    var magazine: String = "",
    var newsPaper: String = "",
    var category: String = "",
    var categoryName: String = "",
    var language: String = "",
    var languageName: String = "",
    var country: String = "",
    var countryName: String = "",
    var topFree : String = "",
    val lastSelectedFilter: ContentType? = null,
) : Parcelable {
    val isTopFree: Boolean get() = topFree != ""
    val hasCategory: Boolean get() = category != ""
    val hasLanguage: Boolean get() = language != ""
    val hasMagazine: Boolean get() = magazine != ""
    val hasNewsPaper: Boolean get() = newsPaper != ""
    val hasCountry: Boolean get() = country != ""
    /**
     * Picks one type by fixed priority, not from lastSelectedFilter: with both newsPaper and
     * category set the result is NEWSPAPER, and with only language and country set it is LANGUAGE.
     * It is null when none of the six value fields is set.
     */
    val selectedFilterType : ContentType?
        get() = when {
            hasNewsPaper -> ContentType.NEWSPAPER
            hasMagazine -> ContentType.MAGAZINE
            isTopFree -> ContentType.TOP_FREE
            hasCategory -> ContentType.CATEGORY
            hasLanguage -> ContentType.LANGUAGE
            hasCountry -> ContentType.COUNTRY

            else -> null
        }

    /**
     * Only the six value fields are checked, so a filter that has just categoryName or
     * lastSelectedFilter set still counts as empty.
     */
    val isEmpty: Boolean get() =  magazine == "" && newsPaper == "" && category == ""
            && language == "" && country == "" && topFree == ""

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(magazine)
        dest.writeString(newsPaper)
        dest.writeString(category)
        dest.writeString(categoryName)
        dest.writeString(language)
        dest.writeString(languageName)
        dest.writeString(country)
        dest.writeString(countryName)
        dest.writeString(topFree)
        // The nullable enum is written as a 0/1 presence flag followed by its name, which
        // createFromParcel reads back in the same order.
        if (lastSelectedFilter == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeString(lastSelectedFilter.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<UnlimitedFilter> {
        /**
         * Reads the nine strings in exactly the order writeToParcel wrote them, so reordering
         * either side shifts every value. The non-null assertions hold because only non-null
         * strings are written, and ContentType.valueOf throws if the stored name matches no
         * constant.
         */
        override fun createFromParcel(parcel: Parcel): UnlimitedFilter = UnlimitedFilter(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() == 0) null else ContentType.valueOf(parcel.readString()!!)
        )

        override fun newArray(size: Int): Array<UnlimitedFilter?> = arrayOfNulls(size)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnlimitedFilter) return false

        if (magazine != other.magazine) return false
        if (newsPaper != other.newsPaper) return false
        if (category != other.category) return false
        if (categoryName != other.categoryName) return false
        if (language != other.language) return false
        if (languageName != other.languageName) return false
        if (country != other.country) return false
        if (countryName != other.countryName) return false
        if (topFree != other.topFree) return false
        if (lastSelectedFilter != other.lastSelectedFilter) return false

        return true
    }

    /**
     * Combines the same fields as equals with the multiply-by-31 scheme, so equal filters hash
     * alike, and a null lastSelectedFilter adds 0.
     */
    override fun hashCode(): Int {
        var result = magazine.hashCode()
        result = 31 * result + newsPaper.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + categoryName.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + languageName.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + countryName.hashCode()
        result = 31 * result + topFree.hashCode()
        result = 31 * result + (lastSelectedFilter?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "UnlimitedFilter(magazine=$magazine, newsPaper=$newsPaper, category=$category, categoryName=$categoryName" +
            ", language=$language, languageName=$languageName, country=$country, countryName=$countryName" +
            ", topFree=$topFree, lastSelectedFilter=$lastSelectedFilter)"


}
