/*
 * Models a topic with page numbers, an optional start page, an optional article list and a topic
 * name, mapped from JSON by Gson and flattened into a Parcel field by field. createFromParcel must
 * read values in exactly the order writeToParcel writes them, since the Parcel stores no field
 * names.
 */
package com.talvarex.evrorex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TopicItem(
    @SerializedName("pageno")
    var pageno: ArrayList<Int> = arrayListOf(),
    @SerializedName("page_start")
    val pageStart: Int? = null,
    @SerializedName("Article")
    val article: List<Articles>? = null,
    @SerializedName("topic")
    val topic: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
        // The count goes first so the reader knows how many ints follow; pageno [3, 4] writes 2,
        // 3, 4.
        dest.writeInt(pageno.size)
        for (element in pageno)
            dest.writeInt(element)
        // Nullable fields get a 0 or 1 presence flag before the value, so a null pageStart writes
        // only 0.
        if (pageStart == null) writeInt(0) else with(dest) {
            writeInt(1)
            writeInt(pageStart)
        }
        if (article == null) writeInt(0) else with(dest){
            writeInt(1)
            writeInt(article.size)
            for (element in article)
                dest.writeParcelable(element, flags)
        }

        writeString(topic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopicItem> {
        override fun createFromParcel(parcel: Parcel): TopicItem = with(parcel) {
            val pgCount = readInt()
            val pageNos = ArrayList<Int>(pgCount)
            for (i in 0 until pgCount)
                pageNos.add(readInt())
            val pageStart = if (readInt() == 0) null else readInt()
            // A 0 flag means no article list was written, so neither a count nor any elements are
            // read.
            val articlesCount = if (readInt() == 0) null else readInt()
            val articles = if (articlesCount != null) {
                val l = ArrayList<Articles?>(articlesCount)
                for (i in 0 until articlesCount)
                    l.add(readParcelable(TopicItem::class.java.classLoader))
                @Suppress("UNCHECKED_CAST")
                l as List<Articles>
            } else null
            TopicItem(pageNos, pageStart, articles, readString())
        }

        override fun newArray(size: Int): Array<TopicItem?> {
            return arrayOfNulls(size)
        }
    }
}
