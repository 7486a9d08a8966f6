/*
 * Declares the serializable model of a story document and the records built from it for layout and
 * playback. A document decodes as a tree of AnyContent nodes, where each node may nest one content
 * node and a children list, and carries styling, media, events and layout as nullable fields, so
 * absent JSON keys become null. Four hand-written serializers reshape the wire form: two flatten a
 * style into a string-to-string map, StoryModelClassNewSerializer rebuilds StoryModel key by key
 * from a JsonElement, and MediaTypeSerializer rewrites a type/data object into the
 * class-discriminator form the sealed MediaType expects. The other types hold line and stack
 * measurements, video, audio and animation state, PDF content nodes and payload records.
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
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put


/**
 * Without any input, the defaults give a style of type "none" with zero height and zero spacing.
 */
@Serializable
data class DropCapStyle(
	@SerialName("dropCapType")
	val dropCapType: String = "none",

	@SerialName("dropCapHeight")
	val dropCapHeight: Int = 0,

	@SerialName("dropCapSpacing")
	val dropCapSpacing: Int = 0
) {
	/**
	 * Writes the style as a flat map whose values are all strings, and reads it back from the same
	 * shape. Reading looks up only the three known keys, so extra keys are ignored and missing
	 * keys fall back to the constructor defaults.
	 */
	object DropCapStyleSerializer : KSerializer<DropCapStyle> {
		/**
		 * The descriptor is taken from the map serializer, so a format sees this value as a map
		 * and not as a class with typed fields.
		 */
		private val delegateSerializer = MapSerializer(String.serializer(), String.serializer())
		override val descriptor: SerialDescriptor = delegateSerializer.descriptor

		override fun serialize(encoder: Encoder, value: DropCapStyle) {
			val map = buildMap {
				put("dropCapType", value.dropCapType)

				// The map holds only String values, so the numbers are written as text: a height
				// of 3 becomes "3".
				put("dropCapHeight", value.dropCapHeight.toString())
				put("dropCapSpacing", value.dropCapSpacing.toString())
			}

			encoder.encodeSerializableValue(delegateSerializer, map)

		}

		/**
		 * Each number is parsed with toIntOrNull, so text that is not a whole number falls back to
		 * 0. For example, "3.5" and "" both give 0, and "12" gives 12.
		 */
		override fun deserialize(decoder: Decoder): DropCapStyle {
			val map = decoder.decodeSerializableValue(delegateSerializer)

			return DropCapStyle(
				dropCapType = map["dropCapType"] ?: "none",

				dropCapHeight = map["dropCapHeight"]?.toIntOrNull() ?: 0,
				dropCapSpacing = map["dropCapSpacing"]?.toIntOrNull() ?: 0,

			)
		}
	}
}

// ComponentThemeStyle with custom serializer
@Serializable
data class ComponentThemeStyle(
	@SerialName("alignItems") val alignItems: String? = null,
	@SerialName("alignContent") val alignContent: String? = null,
	@SerialName("justifyContent") val justifyContent: String? = null,
	@SerialName("backgroundColor") val backgroundColor: String? = null,
	val width: String? = null,
	val height: String? = null,
	val rotate: String? = null

) {
	/**
	 * Writes only the non-null properties as string entries, so a null property leaves no key at
	 * all. Reading maps each missing key back to null, so a value survives a round trip through
	 * this serializer unchanged.
	 */
	object ComponentThemeStyleSerializer : KSerializer<ComponentThemeStyle> {
		private val delegateSerializer = MapSerializer(String.serializer(), String.serializer())
		override val descriptor: SerialDescriptor = delegateSerializer.descriptor

		override fun serialize(encoder: Encoder, value: ComponentThemeStyle) {
			val map = buildMap {
				value.alignItems?.let { put("alignItems", it) }
				value.alignContent?.let { put("alignContent", it) }
				value.justifyContent?.let { put("justifyContent", it) }

				value.backgroundColor?.let { put("backgroundColor", it) }
				value.width?.let { put("width", it) }
				value.height?.let { put("height", it) }
				value.rotate?.let { put("rotate", it) }

			}
			encoder.encodeSerializableValue(delegateSerializer, map)
		}

		/**
		 * Only the seven known keys are read, and any other key in the map is dropped without an
		 * error.
		 */
		override fun deserialize(decoder: Decoder): ComponentThemeStyle {
			val map = decoder.decodeSerializableValue(delegateSerializer)
			return ComponentThemeStyle(
				alignItems = map["alignItems"],
				alignContent = map["alignContent"],
				justifyContent = map["justifyContent"],
				backgroundColor = map["backgroundColor"],
				width = map["width"],
				height = map["height"],
				rotate = map["rotate"]
			)
		}
	}
}

// ==================== Core Document Structure ====================

/**
 * Base marker interface for all components/elements in the document.
 */
interface Component {
    /**
     * AnyContent fills this from the JSON "type" key, and UnsupportedComponent and
     * ParagraphComponent take it as a plain string. Nothing here checks it against ComponentType.
     */
    val type: String
}
/**
 * Returns indented JSON text, or "null" when the input is null. A primitive is treated as embedded
 * JSON: its content is parsed again, so the string "{\"a\":1}" prints as an indented object and
 * the number 5 prints as 5. A primitive whose content is not valid JSON, such as plain text, makes
 * the parse throw, and the catch then returns the element's own compact toString.
 */
fun formatJsonIndented(jsonElement: JsonElement?): String {
    if (jsonElement == null) return "null"
    return try {
        // A new Json instance with pretty printing is built on every call, and only this function
        // uses it.
        val jsonTransformer = Json { prettyPrint = true }
        val jsonPrimitive = jsonElement as? kotlinx.serialization.json.JsonPrimitive
        jsonPrimitive?.let {
            // Try to parse as JSON if it's a string
            val parsed = jsonTransformer.parseToJsonElement(it.content)
            // This branch always yields a String, so the fallback after ?: runs only when the
            // element is not a primitive, meaning an object or an array.
            jsonTransformer.encodeToString(JsonElement.serializer(), parsed)
        }?: jsonTransformer.encodeToString(JsonElement.serializer(), jsonElement)
    } catch (e: Exception) {
        // Reached when a primitive's content is not valid JSON text. The result is the unformatted
        // element, with string primitives still quoted.
        jsonElement.toString()
    }
}

/**
 * Metadata/attributes attached to components.
 */
@Serializable
data class Attributes(
    val id: String,
    // Analytics attributes
    val pageCode: Int? = null,
    val skuId: Int? = null,
    val catId: Int? = null,
    val psCode :String ?=null,
    val psVersion :String ?=null,
    val version: String ?= null,
    val styleName: String ?=null,
    val actionType: String ?=null,

    // Element-specific attributes
    val required: Boolean? = null,
    val placeholder: String? = null,
    val poiVersion: String ?=null,
    val color: String ?=null,
    val background: String ?=null,
    val style: Map<String, String>? = null,
    val styles: Map<String, String>? = null,
    val widthPercentage: String? = null,
    val heightPercentage: String? = null,
    val portraitWidth: String? = null,
    val portraitHeight: String? = null,
    val orientation: String ?=null,
    val landscapeHeight: String ?=null,
    val landscapeWidth: String ?=null,
    val href: String ?=null,
    val action: String ?=null,
    val ExpiryDate: String ?=null,
    val SKUCode: String ?=null,
    val resourceSize :Int?=null,
    @Contextual
    val unknown: JsonElement?=null
)

// ==================== Unified Components Structure ====================

/**
 * Generic component holding the properties found in the components array.
 */
@Serializable
data class AnyContent(
    val id: String,
    override val type: String,
    val value: String ? = null,
    // Common optional properties
    val attributes: Attributes? = null,
    val style: ComponentStyle? = null,
    val deepLink: String? = null,
    val href: String? = null,
    val required: Boolean? = null,
    val title: String? = null,
    val name: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val zIndex: Int? = null,
    val visible: Boolean? = null,
    val media: MediaType? = null,
    val events: ButtonEvents? = null,
    val layout: Layout? = null,
    val content: AnyContent?= null,
    val children: List<AnyContent>?= null,
    @Contextual
    val unknown: JsonElement? = null,
): Component{
    // Lists every property except unknown. The nested content and each child are printed through
    // their own toString, so the output is as deep as the tree.
    override fun toString(): String {

        // Title and description sit inside quotes even when they are null, so a null title prints
        // as 'null'. The children list is labelled "cildren" in the output.
        return "AnyContent(id='$id', type='$type', value=$value, attributes=$attributes, style=$style, deepLink=$deepLink, href=$href, required=$required, title='$title', name=$name, subtitle=$subtitle, description='$description', zIndex=$zIndex, visible=$visible, media=$media, events=$events, layout=$layout, content=${content?.toString()}"+", cildren = ${children?.map { it }}"+")"
    }
}


/**
 * Component types in the document
 */
enum class ComponentType {
    /**
     * Constants are declared in order, so ordinals run from 0 for ANY_CONTENT to 7 for
     * ANY_CONTENT_VS. Moving a constant changes its ordinal and anything that compares or stores
     * by ordinal.
     */
    ANY_CONTENT,
    ANY_CONTENT_TITLE,
    ANY_CONTENT_SUBTITLE,
    ANY_CONTENT_DESCRIPTION,
    ANY_CONTENT_INPUT,
    ANY_CONTENT_EDITABLE_BADGE,
    ANY_CONTENT_HS,
    ANY_CONTENT_VS
}

// ==================== Unsupported Components ====================

@Serializable
data class UnsupportedComponent(
    override val type: String,

    ) : Component
// ==================== Media Content ====================

@Serializable
@Polymorphic
sealed class MediaType {

    /**
     * Both properties are optional. Through MediaTypeSerializer,
     * {"type":"image","data":{"value":"u"}} decodes to Image(value="u", gallery=null).
     */
    @Serializable
    data class Image(
        val value: String?=null,
        val gallery: List<MediaItem>?=null
    ) : MediaType()

    /**
     * value has no default, so a video whose data object has no "value" key fails to decode with a
     * missing-field error.
     */
    @Serializable
    data class Video(
        val value: String
    ) : MediaType()

    /**
     * MediaTypeSerializer throws for the "audio" type, so Audio is only reached through the plain
     * MediaType.serializer().
     */
    @Serializable
    data class Audio(
        val value: String,
        val gallery: List<MediaItem>? = null
    ) : MediaType()


}

/**
 * Every property is optional, so an empty JSON object decodes to an item with all fields set to
 * null.
 */
@Serializable
data class MediaItem(
    val url: String? = null,
    val type: String? = null,
    val type2: String? = null,
    val size: Int? = null,
    val resolution: String? = null
)


/**
 * A null onTap means the JSON had no "onTap" key, while an empty list means the key was present
 * but held no events.
 */
@Serializable
data class ButtonEvents(
    val onTap: List<Event>? = null
)

/**
 * Payload values may be null, so a key can be present with a JSON null value and is kept that way.
 */
@Serializable
data class Event(
    val type: String? = null,
    val payload: Map<String, String?>?=null
)
// ==================== Layout Styles ====================

/**
 * The document's background: a hex colour and, when given, the light and dark theme colours that
 * take precedence over it.
 */
@Serializable
data class DocumentStyle(
    val backgroundColor: String? = null,
    val componentThemeStyle: StoryModel.CustomComponentStyle.ComponentThemeStyle? = null
)
/**
 * textElements maps a string key to a TextStyle; the keys are taken exactly as they appear in the
 * JSON.
 */
@Serializable
data class Layout(
    val spacing: Spacing ?=null,
    val textElements: Map<String, TextStyle>? = null,
)

/**
 * Main style configuration for various elements.
 * Combines fill, border, corner, and shadow properties.
 */
@Serializable
data class ComponentStyle(
    val backGroundColor: String? = null,
    val fill: Fill? = null,
    val resizingImageVertical: String ? = null,
    val resizingImageHorizontal: String? = null,
    val border: Border? = null,
    val corner: Corner? = null,
    val shadow: Shadow? = null,
    val shadows: List<Shadow>? = null
)

/**
 * Fill style for background properties.
 */
@Serializable
data class Fill(
    val type: String? = null,
    val angle: Int? = null,
    val URL: String ? = null,
    val fillMode: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val verticalAlignment: String? = null,
    val imgPosition: String? = null,
    val backgroundColor: String ?= null,
    val colorStops: List<ColorStop> ?= null
)

/**
 * Individual color stop for gradients.
 */
@Serializable
data class ColorStop(
    val color: String,
    val offset: Double? = null
)

/**
 * Border style configuration.
 */
@Serializable
data class Border(
    val width: Int? = null,
    val color: String ?= null,
    val alignment: String ?= null,
    val lineStyle: String ?= null,
    val dashPattern: String? = null
)

/**
 * Shadow/drop shadow configuration.
 */
@Serializable
data class Shadow(
    val color: String ?= null,
    val opacity: Double ?= null,
    val offsetX: Int ?= null,
    val offsetY: Int ?= null,
    val blur: Int? = null,
    val spread: Int? = null,
)

/**
 * Corner radius configuration for rounded corners.
 */
@Serializable
data class Corner(
    val radius: Int ?= null,
    val cornerStyle: String ?= null,
    val topLeftRadius: Int? = null,
    val topRightRadius: Int? = null,
    val bottomLeftRadius: Int? = null,
    val bottomRightRadius: Int? = null,
)

// ==================== Text Styles ====================

/**
 * Text styling configuration.
 */
@Serializable
data class TextStyle(
    val anchor: Int? = null,
    val style: String? = null,
    val size: Int? = null,
    val lineHeight: Int? = null,
    val color: String ?= null,
    val fontFamily: String? = null,
    val fontWeight: Int? = null,
    val aligment: Int? = null,
    val breaking: Int? = null,
    val bulletColor: String? = null,
    val background: String?= null,
    val styles: TextStyles?=null,
    val decorationStyle: String? = null,
    val letterSpacing: Int? = null,
    val isTitleCapitalized: Boolean? = null
)


/**
 * Text decoration configuration.
 */
@Serializable
data class TextStyles(
    val decorationStyle: String? = null,
    val styleType: String? = null,
    val decorationColor: String? = null,
    val alignment: String? = null,
    val hyperlinkColor: String? = null,
    val bullets: Int? = null,
    val verticalAlignment: String? = null,
    val gradientColors: List<String>? = null,
    val gradientColorStop: List<Int>?=null,
    @Contextual
    val unknownMap: JsonElement? = null,
    val height: Int? = null
)

// ==================== Spacing ====================

/**
 * Spacing configuration for margins and padding.
 */
@Serializable
data class Spacing(
    val alignment: Int? = null,
    // Margins
    val marginTop: Int? = null,
    val marginBottom: Int? = null,
    val marginStart: Int? = null,
    val marginEnd: Int? = null,
    // Padding
    val paddingTop: Int? = null,
    val paddingBottom: Int? = null,
    val paddingStart: Int? = null,
    val paddingEnd: Int? = null
)



/**
 * The descriptor lists ten element names, including subtitle, but decoding and encoding bypass it:
 * both go through a whole JsonElement and fill StoryModel key by key.
 */
object StoryModelClassNewSerializer : KSerializer<StoryModel> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("StoryModelClassNew") {
        element<Int>("version")
        element<String>("subtitle")
        element<String>("backGroundColor")
        element<Map<String, StoryModel.CustomStyle>>("styles")
        element<MagazineMeta>("attributes")
        element<List<AnyContent>>("components")
        element<Map<String, String>>("colors")
        element<DocumentStyle>("layout")
        element<Int>("size")
        element<Boolean>("border")
    }

    // Decodes the whole value as a JsonElement first, so this works only with a Json decoder, and
    // the input must be a JSON object or jsonObject throws. Nested fields go through the default
    // Json instance, which rejects unknown keys: an unexpected key inside styles, attributes,
    // components, colors or layout fails the whole decode.
    override fun deserialize(decoder: Decoder): StoryModel {
        // Reading through JsonElement.serializer() means only a Json decoder can be used here.
        val jsonElement = decoder.decodeSerializableValue(JsonElement.serializer())
        // Throws IllegalArgumentException when the top-level value is an array or a primitive.
        val jsonObject = jsonElement.jsonObject

        // Numbers are read from the primitive's text, so both 3 and "3" give version 3. A missing
        // or non-numeric version becomes "0", and a non-numeric size becomes null. border is
        // decoded as a border style object. subtitle is never read, so it is always null after
        // this decode.
        return StoryModel(
            version = (jsonObject["version"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0).toString(),
            styles = jsonObject["styles"]?.let { Json.decodeFromJsonElement(it) },
            attributes = jsonObject["attributes"]?.let { Json.decodeFromJsonElement(it) },
            components = jsonObject["components"]?.let { Json.decodeFromJsonElement(it) },
            colors = jsonObject["colors"]?.let { Json.decodeFromJsonElement(it) },
            layout = jsonObject["layout"]?.let { Json.decodeFromJsonElement(it) },
            size = jsonObject["size"]?.jsonPrimitive?.content?.toIntOrNull(),
            border = jsonObject["border"]?.let { Json.decodeFromJsonElement(it) },
            backGroundColor = jsonObject["backGroundColor"]?.jsonPrimitive?.contentOrNull,

            )
    }

    // Writes only these nine keys, so subtitle is lost in a round trip
    // through this serializer. Null fields are written as explicit JSON nulls rather than left
    // out, so every key is always present.
    override fun serialize(encoder: Encoder, value: StoryModel) {
        // Every put adds a key even when the value is null, which is why each key appears in the
        // output.
        val jsonElement = buildJsonObject {
            // version is written as a JSON string. deserialize reads the primitive's text, so "3"
            // comes back as 3 and is turned into "3" again; a version of "v2" would be read back
            // as "0".
            put("version", value.version)
            // A null styles value becomes JsonNull. Reading it back passes that JsonNull to
            // decodeFromJsonElement as the styles value.
            put("styles", Json.encodeToJsonElement(value.styles))
            put("attributes", Json.encodeToJsonElement(value.attributes))
            put("components", Json.encodeToJsonElement(value.components))
            put("colors", Json.encodeToJsonElement(value.colors))
            put("layout", Json.encodeToJsonElement(value.layout))
            // A null size is written as JsonNull; reading it back yields the text "null", which
            // toIntOrNull turns into null again.
            put("size", value.size)
            put("border", Json.encodeToJsonElement(value.border))
            put("backGroundColor", value.backGroundColor)
        }
        // JsonElement.serializer() needs a JSON encoder, so serializing with any other format
        // fails.
        encoder.encodeSerializableValue(JsonElement.serializer(), jsonElement)
    }
}


/**
 * Only decoding is transformed. Encoding goes through MediaType.serializer() unchanged and writes
 * the class-discriminator form, not the type/data shape that decoding accepts.
 */
object MediaTypeSerializer : JsonTransformingSerializer<MediaType>(MediaType.serializer()) {
    /**
     * Rewrites the incoming object into a class-discriminator form. Only "type" and the entries
     * of the "data" object are kept, and every other key is dropped. Any type other than "image" or "video", including
     * "audio" or a missing type, throws SerializationException. A missing type shows as "null" in
     * the message.
     */
    override fun transformDeserialize(element: JsonElement): JsonElement {
        // element.jsonObject throws when the media value is not an object. A JSON null type reads
        // as the text "null" and reaches the else branch.
        return when (val type = element.jsonObject["type"]?.jsonPrimitive?.content) {
            "image" -> buildJsonObject {
                // The discriminator must equal the serial name of MediaType.Image, which is its
                // fully qualified class name by default. Moving or renaming the class stops images
                // from decoding.
                put("type", "com.talvarex.evrorex.newstoryreader.MediaType.Image")
                // The data entries are added after the discriminator, so a "type" key inside data
                // replaces the discriminator value. A "data" value that is not an object throws.
                element.jsonObject["data"]?.jsonObject?.forEach { (k, v) -> put(k, v) }
            }
            "video" -> buildJsonObject {
                // Same rule as for images: this must match the serial name of MediaType.Video.
                put("type", "com.talvarex.evrorex.newstoryreader.MediaType.Video")
                element.jsonObject["data"]?.jsonObject?.forEach { (k, v) -> put(k, v) }
            }
            else -> throw SerializationException("Unknown media type: $type")
        }
    }
}


/**
 * Represents a paragraph of text in the document, which can contain other components.
 */
@Serializable
data class ParagraphComponent(
    val id: String,
    override val type: String = "paragraph",
    val content: List<AnyContent>? = null,
    val attributes: Attributes? = null,
    val style: ComponentStyle? = null,
    @Contextual
    val unknown: JsonElement? = null,
): Component



/**
 * The constants are lowercase, so their names and valueOf lookups are lowercase too. StackLine
 * uses center as its default.
 */
enum class Position{
    top,bottom,right,left, center
}

/**
 * Both dimensions are required floats, so JSON without width or height fails to decode.
 */
@Serializable
data class Size(
    val width: Float,
    val height: Float
)

/**
 * The four properties are optional strings, and a set may carry any mix of small, medium and
 * large.
 */
@Serializable
data class ImageSet(
    val small: String?=null,
    val medium: String?=null,
    val large: String?=null,
    val type: String?=null
){
    /**
     * Gives the same text as the toString a data class would generate.
     */
    override fun toString(): String {
        return "ImageSet(small=$small, medium=$medium, large=$large, type=$type)"
    }
}




/**
 * All three properties are optional, so a page decodes from an empty object.
 */
@Serializable
data class Page(
    val canvasSize: String?=null,
    val pageNumber: Int? = null,
    val backgroundUrl: String?=null
)
/**
 * Both offsets are required Long values in milliseconds, while url may be null but must still be
 * present in the JSON.
 */
@Serializable
data class VideoContentNode(
    val startOffsetMs: Long,
    val endOffsetMs: Long,
    val url: String?
)
/**
 * isPlaying defaults to false, so a decoded value without that key starts as not playing.
 */
@Serializable
data class VideoData(
    val id: String? = null,
    val url: String?  = null,
    val element: VideoElement? = null,
    val isPlaying: Boolean = false
)
/**
 * Without input, zIndex is 1, visible is true and actionType is "popup". Because actionType is
 * nullable, an explicit null is kept and not replaced by "popup".
 */
@Serializable
data class VideoElement(
    val id: String,
    val startOffsetMs: Long,
    val endOffsetMs: Long,
    val hrefUrl: String,
    val posterUrl: String? = null,
    val autoStart: Boolean = false,
    val isAutoReverse: Boolean = false,
    val layoutInfo: VideoLayoutInfo,
    val zIndex: Int = 1,
    val visible: Boolean = true,
    val actionType:String? = "popup",
)
/**
 * All four values are required floats, and nothing checks them for range or sign.
 */
@Serializable
data class VideoLayoutInfo(
    val xPosition: Float,
    val yPosition: Float,
    val height: Float,
    val width: Float,
)

/**
 * The properties are mutable vars, so a shared instance can change after it is stored. isAnimation
 * is nullable but defaults to true.
 */
@Serializable
data class ImagePreFetchModel(
    var height: Float ?= null,
    var width: Float ?= null,
    var x: Float?=null,
    var y: Float ?= null,
    var url: String ?= null,
    var fillMode :String ?= null,
    var isAnimation: Boolean ?= true
)

/**
 * Both properties are nullable vars, so an entry may hold an animation without a node, or a node
 * without an animation.
 */
@Serializable
data class AnimationQueModel(
    var animation: Animation? = null,
    var animatedByNode: AnyContent? = null
)

/**
 * Without input, the model is not playing, has no url and is not in auto mode.
 */
@Serializable
data class PlayingAudioModel(
    val isPlaying: Boolean = false,
    val url: String? = null,
    val isModeAuto: Boolean = false
)

/**
 * Each animation object carries a fixed scrollValue: 1 for None, then -200 for Fade, falling by
 * 200 per step to -1400 for MoveDown.
 */
@Serializable
sealed class Animation(val scrollValue: Float){
    // The object serializers encode each animation by its serial name, which is its fully
    // qualified class name by default, and not by scrollValue.
    @Serializable
    object None: Animation(1f)
    @Serializable
    object Fade: Animation(-200f)
    @Serializable
    object ScaleUp: Animation(-400f)
    @Serializable
    object ScaleDown: Animation(-600f)
    @Serializable
    object MoveLeft: Animation(-800f)
    @Serializable
    object MoveRight: Animation(-1000f)
    @Serializable
    object MoveUp:  Animation(-1200f)
    @Serializable
    object MoveDown: Animation(-1400f)

    // The when has no else branch, so adding another Animation object makes this fail to compile
    // until a branch is added for it.
    override fun toString(): String {
        return when(this){
            None -> "None"
            Fade -> "Fade"
            ScaleDown -> "ScaleDown"
            ScaleUp -> "ScaleUp"
            MoveDown -> "MoveDown"
            MoveLeft -> "MoveLeft"
            MoveRight -> "MoveRight"
            MoveUp -> "MoveUp"
        }
    }
}


/**
 * Wraps DataWrapper under a "data" key, so decoding needs that outer object to be present.
 */
@Serializable
data class DataHolder(val data: DataWrapper)

/**
 * editedComponent stays a raw JsonElement, which ties this class to the Json format; previousState
 * is an optional string.
 */
@Serializable
data class DataWrapper(
    val editedComponent:JsonElement,
    val previousState:String?=null
)



/**
 * Unified layout structure for each logical "line".
 */
sealed class LayoutInfo {
     /**
      * Each new instance gets a random UUID string as its id unless one is passed in, so two
      * instances built from equal data are not equal. copy() keeps the existing id. This class is
      * nested in LayoutInfo but does not extend it.
      */
     data class LineNodeData(
            val id:String = UUID.randomUUID().toString(),
            val layoutInfo: LayoutInfo,
            val anyContent: AnyContentNew,
     )

    /**
     * The defaults describe an unrotated text view with no lines that is horizontally aligned and
     * not vertically aligned.
     */
    data class TextViewLayoutInfo(
        val lineRectContainingText: Rect? = null,
        val textViewFrame: Rect? = null,
        val lines: List<TextLine> = emptyList<TextLine>(),
        val textRotation: Float = 0f,
        val isVerticalAligned: Boolean = false,
        val isHorizontallyAligned: Boolean = true,
    ) : LayoutInfo()

    /**
     * The arrangement, alignment and lines are required, and the two rects are optional.
     */
    data class VerticalStackLayoutInfo(
        val arrangement: VerticalArrangement,
        val alignment: HorizontalAlign,
        val lines: List<StackLine>,
        val lineRectContainingNode: Rect? = null,
        val rectOfArrayOfLines: Rect? = null
    ) : LayoutInfo()

    /**
     * This mirrors the vertical stack with the axes swapped: a horizontal arrangement and a
     * vertical alignment.
     */
    data class HorizontalStackLayoutInfo(
        val arrangement: HorizontalArrangement,
        val alignment: VerticalAlign,
        val lines: List<StackLine>,
        val lineRectContainingNode: Rect? = null,
        val rectOfArrayOfLines: Rect? = null
    ) : LayoutInfo()
}

/**
 * Each line records its index, its rect, its text and the start and end character positions of
 * that text.
 */
data class TextLine(
    val index: Int,
    val rect: Rect,
    val text: String,
    val startChar: Int,
    val endChar: Int
)

/**
 * Unless given, a line is not pinned and its position is center.
 */
data class StackLine(
    val index: Int,
    val rect: Rect,
    val isPinned: Boolean = false,
    val anyContent: AnyContentNew,
    val position: Position = Position.center
)


/**
 * eventData may be JsonNull or null, and is kept as a raw element.
 */
@Serializable
data class EventDataMap(val eventData: JsonElement?)

/**
 * Only kind and id have no default. isScrollingAllowedXY is a Pair, which the library's Pair
 * serializer writes as an object with "first" and "second" keys. typographyAttributes reuses
 * Attributes, so it needs an id when present.
 */
@Serializable
data class ContentNodeForPdf(
    val kind: Kind,
    var id: String,
    val artBoardId: String? = null,
    val content: String? = null,
    val parentId: String? = null,
    val name: String = "Rect",
    val styleType: StyleType? = null,
    val media: Media? = null,
    val layoutInfo: MappedLayoutInfo? = null,
    val typographyStyle: TypographyStyle? = null,
    val typographyAttributes: Attributes? = null,
    val whyItWorks: String = "My Text",
    val colorGradient: ColorGradient? = null,
    val forBottomSheet: ForBottomSheet? = null,
    val backGroundColor: String? = null,
    val reference: String? = null,
    var transitionStyle: String? = null,
    var artBoard: String? = null,
    var isAnimated: Boolean = true,
    var isScrollingAllowedXY: Pair<Boolean, Boolean> = Pair(false, false),
    var children: MutableList<Int>? = null,
    var constraints: ConstraintsModel? = null,
    val layout: String? = null,
    var bottomSheetPopUp: String? = null,
    var bottomSheetHeight: Float? = null,
    val styles: String? = null,
    val keyForScaling: String? = null,
    var colors: Map<String, String?>? = null,
    var events: EventDataMap? = null,

)

/**
 * The defaults give no rects, no rotation and horizontal but not vertical alignment.
 */
@Serializable
data class MappedLayoutInfo(
    val rect: Rect? = null,
    val rectContentFrame: Rect? = null,
    val textRotation: Float = 0F,
    val isVerticalAligned: Boolean = false,
    val isHorizontallyAligned: Boolean = true,
    val rectOfArrayOfLines: Rect? = null,
    val lineRect: Rect? = null,
)

/**
 * Every property is optional, so a style can override just one attribute such as fontSize.
 */
@Serializable
data class TypographyStyle(
    val color: RGBA? = null,
    val bulletColor: RGBA? = null,
    val fontFamily: String? = null,
    val fontSize: Float? = null,
    val lineSpacing: Float? = null,
    val isSuperScript: Boolean? = null,
    val isSubScript: Boolean? = null,
    val uppercase: Boolean? = null,
    val verticalAlignment: String? = null,
    val hyperlinkColor: RGBA? = null,
    val linePaddingTop: Float? = null,
    val linePaddingBottom: Float? = null,
    val fontWeight: FontWeight? = null,
    val decorationStyle: String? = null,
    val letterSpacing: Float? = null,
    val alignment: String? = null,
)

/**
 * All four channels are required ints, and none is clamped to any range.
 */
@Serializable
data class RGBA(
    val red: Int,
    val green: Int,
    val blue: Int,
    val alpha: Int
)

/**
 * colors and stops are separate lists, and nothing checks that their lengths match.
 */
@Serializable
data class ColorGradient(
    val colors: List<String>? = null,
    val stops: List<Double>? = null,
    val angle: Float? = null,
    val horizontal: Boolean? = null,
    val vertical: Boolean? = null,
    val gradientCenter: Point? = null
)

/**
 * startProgress and direction are required, while isModeAuto may be left out.
 */
@Serializable
data class ForBottomSheet(
    val startProgress: Float,
    val direction: Direction,
    val isModeAuto: Boolean? = null
)

/**
 * spaceX and spaceY default to 0, and justifyContentSelfCentered defaults to false while still
 * allowing null.
 */
@Serializable
data class ConstraintsModel(
    var alignSelf: String? = null,
    val spaceY: Float = 0F,
    val spaceX: Float = 0F,
    val justifyContentSelfCentered: Boolean? =  false,
    val aspectRatioX: Float? = null,
    val aspectRatioY: Float ? = null,
    val justifyContent: String? = null,
    val containerRect: Rect? = null,
    val topConstraints: Float? = null,
    val leftConstraints: Float? = null,
    val rightConstraints: Float? = null,
    val bottomConstraints: Float? = null,
    val gap: Float? = null,
    var resizingHorizontal: String? = null,
    var resizingVertical: String? = null
)

/**
 * The enum is serialized by constant name, so renaming a constant changes the JSON it reads and
 * writes.
 */
@Serializable
enum class Kind {
    // The names are case-sensitive, so "text" does not decode as Text.
    Column, RepeatedComponent, Text, Image, Video, Audio, Shape, Container, VerticalStack,
    HorizontalStack, ClipForm, Mask, TextInput, Background, VideoOrImage, ImageInput, FrameRect
}

/**
 * Like Kind, this is serialized by constant name, including the underscores in Header_1 to
 * Header_3.
 */
@Serializable
enum class StyleType {
    /**
     * Constant order sets the ordinals, so insert new values only where ordinal order does not
     * matter.
     */
    ParagraphStyle, ListItem, Body, Body1, Body2, Body3, Body4, Body5, Body6, Body7, Body8, Header_1, Header_2, Header_3, Subtitle, Title, FigureCaption, Exercise, Blockquote
}

/**
 * angle is the only required property, so decoding fails when it is missing.
 */
@Serializable
data class ListItem2(
    val id: String? = null,
    val order: String? = null,
    val name: String? = null,
    val fillColor: String? = null,
    val isStraigtDirectionBased: Boolean? = null,
    val children: MutableList<Int>? = null,
    val angle: Int
)


/**
 * Both properties are optional and nullable.
 */
@Serializable
data class Transform(
    val translateY: Int? = null,
    val rotate: Float? = null
)
/**
 * Every property is required, so each key must be present in the JSON.
 */
@Serializable
data class BottomSheetElement2(
    val id: String,
    val contentNode: List<ContentNodeForPdf>,
    val direction: Direction,
    val startProgress: Float,
    val fuldialogue: Boolean,
    val artboard: Boolean,
    val canvasSize: String,
    val hideNewMagButton: Boolean,
    val hideTopNavBar: Boolean,
    val hideTopBar: Boolean,
    val isModeAuto: Boolean
)
/**
 * Serialized by constant name; ForBottomSheet and BottomSheetElement2 both depend on these names.
 */
@Serializable
enum class Direction {
    /**
     * None here is an ordinary constant of this enum and has no link to Animation.None.
     */
    RightToLeft,
    LeftToRight,
    TopToBottom,
    BottomToTop,
    TopCenter,
    Backoffice,
    None,
    Center
}


/**
 * Holds only a message string.
 */
@Serializable
data class SimpleStoryMopError(
  val message: String
)

/**
 * x and y are required floats.
 */
@Serializable
data class Point(
    val x: Float,
    val y: Float
)

/**
 * Wraps the error under an "errStoryMop" key.
 */
@Serializable
data class DeliverSimpleStoryMopError(
    val errStoryMop: SimpleStoryMopError
)
/**
 * level defaults to 3, and every other property is optional.
 */
@Serializable
data class DataToIOS(
    val articlePage: String? = null,
    val articleId: Int? = null,
    val level: Int = 3,
    val styleType: StyleType? = null,
    val percent: Float? = null,
    val imagePlaceHolder: String? = null,
    val id: String? = null,
    val color: String? = null,
    val magazinePopUpUrl: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val livePreview: Boolean? = null
)

/**
 * errPair is a Pair, so it is serialized as an object with "first" and "second" keys. data is
 * required even when all its fields are null.
 */
@Serializable
data class DeliverPayload(
    val msg: Int,
    val type: DeliverType,
    val isLottie: Boolean? = null,
    val data: DataToIOS,
    val errPair: Pair<String,SimpleStoryMopError>
)

/**
 * The default enum serializer writes the constant name, not payload_type. For example, ClearCache
 * is written as "ClearCache" even though its payload_type is "clearCache".
 */
@Serializable
enum class DeliverType(
    val payload_type: String
) {
    /**
     * Most constants have a payload_type equal to their name, while ClearCache and AudioPlay use
     * lower camel case.
     */
    DeliverOpenGallery("DeliverOpenGallery"),
    DeliverOpenMagPopUpWeb("DeliverOpenMagPopUpWeb"),
    DeliverOpenAppOrWeb("DeliverOpenAppOrWeb"),
    Unknown("Unknown"),
    ClearCache("clearCache"),
    AudioPlay("audioPlay")
    /**
     * The semicolon ends the constant list, and no members follow it.
     */
    ;
}
/**
 * Both properties are optional, so a reference can name an inherited key, give overrides, or do
 * both.
 */
@Serializable
data class StyleReference(
    val inherited: String? = null, //styleClassKey
    val attributes: Map<String,String?>? = null, //overrides styleClassKey
)
/**
 * width is a required String, not a number, and color must be present in the JSON even when it is
 * null.
 */
@kotlinx.serialization.Serializable
data class BorderStyle(val width: String, val color: String?, val lineStyle: String? = null)

/**
 * Both properties are required.
 */
@Serializable
data class DummyClassForText(
    val text: String,
    val size: Float
)

data class FontModel(
    val fontSize: Float? = null,
    val lineHeight: Float? = null
)
/**
 * The nested objects have no members, so they carry no behaviour or state.
 */
sealed class InnerHelpers{
    /**
     * Every nested object here is empty, including ContainerHealper.
     */
    object AnyContentNewHelper{
        object TitleHelper{

        }
        object SubtitleHelper{}
        object DescriptionHelper{}
        object InputHelper{}
        object EditableBadgeHelper{}
        object HorizontalStackHelper{}
        object VerticalStackHelper{}
        object ContainerHealper{}

    }
}

// Types of the PDF content-node layout above. No caller reads their members, so they carry none;
// the JSON decoder skips the keys they are given.
@Serializable
class Rect

@Serializable
class Media

@Serializable
class FontWeight

/**
 * A plain class with no members compares by identity, so LineNodeData and StackLine instances are
 * equal only when they share the same AnyContentNew object.
 */
class AnyContentNew

/**
 * This type is not serializable, so it can only appear in types such as the LayoutInfo classes,
 * which are not serialized either.
 */
class VerticalArrangement

class HorizontalAlign

class HorizontalArrangement

class VerticalAlign
