package com.talvarex.evrorex.newstoryreader

import kotlinx.serialization.Serializable

/**
 * Every property but border has no default, so decoding fails when any other key is missing; an
 * absent border stays null.
 */
@Serializable
data class StoryModelClassNew(
    val title: String,
    val version: Int,
    val layout: DocumentStyle,
    val attributes: Map<String, String>,
    val styles: Map<String, Map<String, StyleValue>>,
    val components: List<ComponentModel>,
    val border: BorderStyle? = null
) {
    /**
     * Every field defaults to null, so any subset of keys decodes, and null means absent rather
     * than zero or false.
     */
    @Serializable
    data class CustomLayout(
        val columnSpan: Int? = null,
        val columnStart: Int? = null,
        val ignoreDocumentMargin: Boolean? = null,
        val minimumHeight: String? = null,
        val margin: Margin? = null) {
        @Serializable
        data class Margin(val bottom : Int? = null, val top : Int? = null)
    }

    @Serializable
    data class CustomComponentStyle(val groupStyle: String? = null, val paragraphStyle: String? = null,
                                    val groupStartStyle: String? = null,
                                    val groupEndStyle: String? = null,
                                    val dropcapStyle: DropCapStyle? = null) {
        @Serializable
        data class DropCapStyle(
            val numberOfLines: Int? = null,
            val numberOfCharacters: Int? = null,
            val fontName: String? = null,
            val textColor: String? = null,
            val padding: Int? = null
        )
    }
}
