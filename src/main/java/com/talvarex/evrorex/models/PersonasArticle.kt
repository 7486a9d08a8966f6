/*
 * Holds one article record parsed from JSON. Every field is nullable or an empty list, so absent
 * keys leave a usable default instead of failing. Each property carries a Gson key mapping, and
 * the class is also marked for kotlinx.serialization, so either library can build it. The
 * properties are mutable vars, so callers may fill or change them after creation.
 */
package com.talvarex.evrorex.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class PersonasArticle(

    @SerializedName("url")
    var url: String? = null,

    @SerializedName("magid")
    var magid: String? = null,

    @SerializedName("issueid")
    var issueid: String? = null,

    @SerializedName("issuename")
    var issuename: String? = null,

    @SerializedName("artid")
    var artid: String? = null,

    @SerializedName("pgno")
    var pgno: String? = null,

    @SerializedName("articletype")
    var articletype: Int? = null,

    @SerializedName("cat")
    var cat: String? = null,

    @SerializedName("pages")
    var pages: String? = null,

    @SerializedName("magcat")
    var magcat: Int? = null,

    @SerializedName("title")
    var title: String? = null,

    @SerializedName("short_desc")
    var shortDesc: String? = null,

    @SerializedName("thumb")
    var thumb: String? = null,

    @SerializedName("base_img")
    var baseImg: String? = null,

    @SerializedName("format")
    var format: String? = null,

    @SerializedName("date")
    var date: Int? = null,

    @SerializedName("magname")
    var magname: String? = null,

    @SerializedName("aType")
    var aType: Int? = null,

    @SerializedName("agerate")
    var agerate: Int? = null,

    @SerializedName("language")
    var language: String? = null,

    @SerializedName("langName")
    var langName: String? = null,

    @SerializedName("time_read")
    var timeRead: String? = null,

    @SerializedName("canon_url")
    var canonUrl: String? = null,

    @SerializedName("country")
    var country: String? = null,

    @SerializedName("isrecommend")
    var isrecommend: Int? = null,

    @SerializedName("isInternational")
    var isInternational: Int? = null,

    @SerializedName("totalPages")
    var totalPages: Int? = null,

    @SerializedName("isLive")
    var isLive: Int? = null,

    @SerializedName("titlePage")
    var titlePage: String? = null,

    @SerializedName("imageHeight")
    var imageHeight: String? = null,

    @SerializedName("imageWidth")
    var imageWidth: String? = null,

    @SerializedName("shoppable")
    var shoppable: String? = null,

    @SerializedName("titleCoords")
    var titleCoords: String? = null,

    @SerializedName("clips")
    var clips: ArrayList<String> = arrayListOf(),

    @SerializedName("hasSchema")
    var hasSchema: Boolean? = null,

    @SerializedName("logo")
    var logo: String? = null,

    @SerializedName("entity1")
    var entity1: ArrayList<String> = arrayListOf()
)
