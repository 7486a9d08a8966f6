package com.talvarex.evrorex.newstoryreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a missing key decodes as null rather than failing.
 */
@Serializable
data class StoryModelClassNew(
    val attributes: Map<String, String>? = null,
    val properties: Map<String, String>? = null,
    val components: List<Component>? = null,
    val settings: Map<String, String>? = null,
    val layout: Layout? = null,
    val imageUrl: String? = null,
    val publishedDate: String? = null,
    val backgroundStyle: BackgroundStyle? = null,
    val metaData: MagazineMeta? = null,
    val message: String? = null,
    val extras: Extras? = null
) {

    /**
     * Components nest through children to any depth, and children may be null as well as empty.
     */
    @Serializable
    data class Component(
        val children: List<Component>? = null,
        val id: String? = null,
        val layout: Layouts? = null,
        val type: String? = null,
        val name: String? = null,
        val backgroundStyle: ComponentStyle? = null,
        val text: String? = null,
        val url: String? = null,
        val alignment: String? = null,
        val fillStyles: List<FillStyle>? = null,
        val scene: Scene? = null,
        val stroke: Stroke? = null,
        val style: String? = null
    ) {

        /**
         * Reads the JSON keys "URL" and "imgPosition" into url and imagePosition.
         */
        @Serializable
        data class FillStyle(
            @SerialName("URL")
            val url: String? = null,
            val fillMode: String? = null,
            val type: String? = null,
            val width: Int? = null,
            val height: Int? = null,
            @SerialName("imgPosition")
            val imagePosition: String? = null,
            val verticalAlignment: String? = null
        ) {
            // Declared in the body so it is serialized but left out of equals, hashCode and toString.
            val backgroundStyle: ComponentStyle? = null
        }

        /**
         * Unlike the other classes, url and caption have no defaults, so decoding fails when
         * either key is missing.
         */
        @Serializable
        data class Item(
            @SerialName("URL")
            val url: String,
            val caption: String
        )
    }
}
