/*
 * Serializable response with a status, a message and titled sections, each holding items that
 * carry a category id, icon URL, title and color string.
 */
package com.talvarex.evrorex.models

import kotlinx.serialization.Serializable

@Serializable
data class PersonaModelNew(
    val data: List<Data>,
    val message: String,
    val status: String
) {
    @Serializable
    data class Data(
        val items: List<Item>,
        val subtitle: String,
        val title: String
    ) {
        /**
         * Property names such as cat_id serve directly as the serialized keys.
         */
        @Serializable
        data class Item(
            val bgColorStr: String,
            val cat_id: String,
            val icon_url: String,
            val title: String
        )
    }
}
