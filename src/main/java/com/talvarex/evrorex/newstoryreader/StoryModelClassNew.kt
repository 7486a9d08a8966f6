/*
 * Describes a story document as kotlinx.serialization data classes that turn a JSON payload into a
 * tree. StoryModel is the root and holds story-wide maps and blocks. Its components list holds
 * Component nodes, which nest further through their own children and components lists. Almost
 * every property is nullable with a default, so a payload with any subset of those keys decodes; a
 * few nested types have constructor values without defaults, and those keys must be present. Two
 * sealed types let a component's style or layout be either a plain string or an inline object, and
 * each is encoded through the separate serializer named on it.
 */
package com.talvarex.evrorex.newstoryreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Every constructor property has a default, so an empty JSON object decodes to a model with nulls
 * throughout and empty componentLayouts, componentTextStyles and componentStyles maps. Those three
 * maps are never null but may hold null values, so componentLayouts[key] returns null both for a
 * missing key and for a key mapped to JSON null. metaData and metadata are different JSON keys and
 * are decoded independently.
 */
@Serializable
data class StoryModel(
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
    val extras: Extras? = null,
    val componentLayouts: Map<String, ComponentLayout?> = emptyMap(),
    val componentTextStyles: Map<String, CustomComponentStyle?> = emptyMap(),
    val componentStyles: Map<String, ComponentStyle?> = emptyMap(),
    val documentStyle: DocumentStyle? = null,
    val identifier: String? = null,
    val language: String? = null,
    val metadata: MagazineMeta? = null,
    val subtitle: String? = null,
    val title: String? = null,
    val version: String? = null,
    val template: String? = null,
    // Serialized under the plural key.
	@SerialName("textStyles")
	val textStyle: BorderStyle? = null,
    val layouts: Component.Layouts? = null,
    val background: Background? = null,
    @SerialName("componentBehaviour")
	val componentBehaviour: Map<String, Map<String, ComponentBehaviour>>? = null,
    val storyId: String? = null,
    val customStyles: Map<String, CustomComponentStyle>? = null,
    val chapterType: String? = null,
    val styles: Map<String, List<String>>? = null,
    val border: BorderStyle? = null,
    private val layout2: Layout? = null,
    private val title2: String? = null,
    val backGroundColor: String?=null,
    val colors: Map<String, String>?=null,
    val size: Int? = null
) {

    // One node of the component tree. children and components are separate keys, each decoded
    // recursively into its own list, so code that walks the tree must read both to reach every
    // nested node. behavior resolves to the story-level ComponentBehaviour, and layout resolves to
    // the nested Layouts.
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
        val style: String? = null,
    val components: List<Component>? = null,
    val role: String? = null,
    val format: String? = null,
    val textStyle: String? = null,
    val anchor: ComponentStyle? = null,
    val identifier: String? = null,
    val animation: String? = null,
    val items: List<Item>? = null,
    val backGroundColor: String? = null,
    val behavior: ComponentBehaviour? = null,
    val attributes: Map<String, String>? = null
) {

        @Serializable(with = ComponentStyleSerializer::class)
        sealed class ComponentStyle {
            data class StyleObject(val fillStyle: FillStyle) : ComponentStyle()
            data class StyleString(val objectName: String) : ComponentStyle()
        }

        /**
         * Encoded through LayoutsSerializer, which is nested in ComponentStyleSerializer. A layout
         * is either a LayoutKey holding a name, which the ComponentLayout notes say is looked up
         * in the story's componentLayouts map, or an inline CustomLayout.
         */
        @Serializable(with = ComponentStyleSerializer.LayoutsSerializer::class)
        sealed class Layouts {
            data class LayoutKey(val key: String) : Layouts()
            data class CustomLayout(
                val columnSpan: Int? = null,
                val columnStart: Int? = null,
                val ignoreDocumentMargin: Boolean? = null,
                val minimumHeight: String? = null,
                val margin: Margin? = null
            ) : Layouts()
            /**
             * Margin is nested here but does not extend Layouts, so it is reachable only as
             * CustomLayout.margin; it is a different type from StoryModel.CustomLayout.Margin.
             */
            data class Margin(val bottom: Int? = null, val top: Int? = null)
        }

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
         * Neither value has a default, so an item object that lacks URL or caption makes decoding
         * fail, unlike most types here.
         */
        @Serializable
        data class Item(
            @SerialName("URL")
            val url: String,
            val caption: String
        )
		/**
		 * type is nullable but has no default, so the key must be present even when its value is
		 * null.
		 */
		@Serializable
		data class Scene(
			val type: String?
		)

		/**
		 * color and width are required and non-null, so a missing key or a JSON null for either
		 * one fails decoding.
		 */
		@Serializable
		data class Stroke(val color: String, val width: Int)
    }


	// Neither value has a default. Each entry in the story's two-level componentBehaviour map must
	// therefore include both the type and factor keys, although either value may be null.
	@Serializable
	data class ComponentBehaviour(val type: String?, val factor: Float?)

    /**
     * Absent keys decode to null; the theme and drop cap styles are read through their getters.
     */
    @Serializable
    data class CustomComponentStyle(
        val fontName: String? = null,
        val fontSize: Int? = null,
        private val isDarkMode: Boolean? = null,
        val textColor: String? = null,
        val textAlignment: String? = null,
        val lineHeight: Int? = null,
        private val dropCapStyle: DropCapStyle? = null,
        private val componentThemeStyle: ComponentThemeStyle? = null,
    val groupStyle: String? = null,
    val paragraphStyle: String? = null,
    val groupStartStyle: String? = null,
    val groupEndStyle: String? = null,
    val dropcapStyle: DropCapStyle? = null
) {
        @Serializable
        data class DropCapStyle(
            val numberOfLines: Int? = null,
            val numberOfCharacters: Int? = null,
            val fontName: String? = null,
            val textColor: String? = null,
            val padding: Int? = null
        )

        fun getComponentThemeStyle(): ComponentThemeStyle? {
            return componentThemeStyle
        }

        /**
         * Returns only the value of the dropCapStyle key. The differently spelled dropcapStyle key
         * decodes into the public dropcapStyle property, which this getter does not read.
         */
        fun getDropCapStyle(): DropCapStyle? {
            return dropCapStyle
        }

        /**
         * The values are serialized under lightBackgroundStyle and darkBackgroundStyle, while the
         * properties and getters use the BackGround spelling. Reading a dark text color takes
         * getDarkBackGroundColor()?.getTextColor(), which is null if either level is absent.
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

        /**
         * Holds only a textColor string, kept private and read through getTextColor.
         */
        @Serializable
        data class BackGroundColor(
            private val textColor: String? = null
        ) {
            fun getTextColor(): String? {
                return textColor
            }
        }

	}
    /** The story's background style block; no caller reads its keys, which the decoder skips. */
    @Serializable
    class BackgroundStyle

    /** The story's extras block; no caller reads its keys, which the decoder skips. */
    @Serializable
    class Extras

    /** The story's background block; no caller reads its keys, which the decoder skips. */
    @Serializable
    class Background

    /**
     * A shared layout of the story's componentLayouts map, looked up by a component's layout key:
     * its grid columns, whether it ignores the document margin, its minimum height and its top and
     * bottom margins. Absent keys decode as null.
     */
    @Serializable
    data class ComponentLayout(
        val columnSpan: Int? = null,
        val columnStart: Int? = null,
        val ignoreDocumentMargin: Boolean? = null,
        val minimumHeight: String? = null,
        val margin: CustomLayout.Margin? = null
    )

    // Has the same fields as ComponentLayout, which reuses this type's Margin for its margin key.
    // All values default to null.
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
    // The color is read from the backgroundColor key, and an optional fill object describes the
    // fill.
    @Serializable
    data class CustomStyle(
        @SerialName("backgroundColor")
        val backGroundColor: String? = null,
        val fill: Fill?=null
    ) {

        /**
         * Combines image keys (URL, fillMode, width, height, verticalAlignment, imgPosition) with
         * angle, backgroundColor and colorStops. All of them are optional, so one type decodes
         * whichever of these keys a fill object carries.
         */
        @Serializable
        data class Fill(
            val type: String? = null,
            val angle: Int? = null,
            @SerialName("URL")
            val url: String? = null,
            val fillMode: String? = null,
            val width: Int? = null,
            val height: Int? = null,
            val verticalAlignment: String? = null,
            @SerialName("imgPosition")
            val imagePosition: String? = null,
            @SerialName("backgroundColor")
            val backGroundColor: String? = null,
            val colorStops: List<ColorStop>? = null
        )

        /**
         * color has no default, so each stop object must carry a non-null color or decoding fails.
         */
        @Serializable
        data class ColorStop(
            val color: String
        )


    }
}
