package com.talvarex.evrorex.newstoryreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * attributes, components and layout2 have no default, so input missing any of them fails to
 * decode; the other fields become null.
 */
@Serializable
data class StoryModelClassNew(
    private val styles: Map<String, String>? = null,
    private val attributes: Map<String, String>,
    private val components: List<String>,
    private val layout2: Layout,
    private val title2: String? = null,
    private val border: BorderStyle? = null,
) {

    /**
     * Absent keys decode to null, and only the theme and drop cap styles are readable from
     * outside.
     */
    @Serializable
    data class CustomComponentStyle(
        private val fontName: String? = null,
        private val fontSize: Int? = null,
        private val isDarkMode: Boolean? = null,
        private val textColor: String? = null,
        private val textAlignment: String? = null,
        private val lineHeight: Int? = null,
        private val dropCapStyle: DropCapStyle? = null,
        private val componentThemeStyle: ComponentThemeStyle? = null,
    ) {

        fun getComponentThemeStyle(): ComponentThemeStyle? {
            return componentThemeStyle
        }

        fun getDropCapStyle(): DropCapStyle? {
            return dropCapStyle
        }

        /**
         * The JSON keys are lightBackgroundStyle and darkBackgroundStyle, set by SerialName, so
         * renaming these properties leaves the wire format unchanged.
         */
        @Serializable
        data class ComponentThemeStyle(
            @SerialName("lightBackgroundStyle") private val lightBackGroundColor: BackGroundColor? = null,
            @SerialName("darkBackgroundStyle") private val darkBackGroundColor: BackGroundColor? = null,
        ) {
            fun getDarkBackGroundColor(): BackGroundColor? {
                return darkBackGroundColor
            }

            fun getLightBackGroundColor(): BackGroundColor? {
                return lightBackGroundColor
            }


        }

        @Serializable
        data class BackGroundColor(
            private val textColor: String? = null
        ) {
            fun getTextColor(): String? {
                return textColor
            }
        }

    }
}
