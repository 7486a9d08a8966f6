package com.talvarex.evrorex.newstoryreader

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Only components and layout are required; every other field defaults to null, so its key may be
 * absent from the input.
 */
@Serializable
data class StoryModelClassNew(
	val components: List<Component>,
	val layout: Layout,
	val layouts: Layouts? = null,
	val background: Background? = null,
	@SerialName("componentBehaviour")
	val componentBehaviour: Map<String, Map<String, ComponentBehaviour>>? = null,
	val title: String? = null,
	val storyId: String? = null,
	val customStyles: Map<String, CustomComponentStyle>? = null,
	val chapterType: String? = null,
	val styles: Map<String, List<String>>? = null,
	val attributes: Map<String, String>? = null,
	val subtitle: String? = null

) {

	/**
	 * Components nest through components, so a story is a tree of any depth.
	 */
	@Serializable // Level 1
	data class Component(
		val type: String,
		val style: Map<String, String>? = null,
		val attributes: Map<String, String>? = null,
		val components: List<Component>? = null,
		val layout: Layouts? = null,
		val scene: Scene? = null,
		val name: String? = null
	) {
		/**
		 * type has no default, so the key must be present in the input even when its value is
		 * null.
		 */
		@Serializable
		data class Scene(
			val type: String?
		)

		@Serializable
		data class Stroke(val color: String, val width: Int)
	}

	/**
	 * Neither field has a default, so both keys must be present even when null.
	 */
	@Serializable
	data class ComponentBehaviour(val type: String?, val factor: Float?)

	@Serializable
	data class CustomComponentStyle(
		val fontName: String? = null,
		val fontSize: Int? = null,
		val isDarkMode: Boolean? = null,
		val textColor: String? = null,
		val textAlignment: String? = null,
		val lineHeight: Int? = null
	) {
		// Serialized, but not part of equals, hashCode or toString
		val dropCapStyle: DropCapStyle? = null
		val componentThemeStyle: ComponentThemeStyle? = null
	}

}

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
	 * Writes the style as a flat string-to-string map, so numbers travel as text, e.g. height 3
	 * becomes "3".
	 */
	object DropCapStyleSerializer : KSerializer<DropCapStyle> {
		private val delegateSerializer = MapSerializer(String.serializer(), String.serializer())
		override val descriptor: SerialDescriptor = delegateSerializer.descriptor

		override fun serialize(encoder: Encoder, value: DropCapStyle) {
			val map = buildMap {
				put("dropCapType", value.dropCapType)

				put("dropCapHeight", value.dropCapHeight.toString())
				put("dropCapSpacing", value.dropCapSpacing.toString())
			}

			encoder.encodeSerializableValue(delegateSerializer, map)

		}

		override fun deserialize(decoder: Decoder): DropCapStyle {
			val map = decoder.decodeSerializableValue(delegateSerializer)

			// Missing or non-numeric entries fall back to the defaults, e.g. "abc" gives 0 and no
			// dropCapType gives "none".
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
	object ComponentThemeStyleSerializer : KSerializer<ComponentThemeStyle> {
		private val delegateSerializer = MapSerializer(String.serializer(), String.serializer())
		override val descriptor: SerialDescriptor = delegateSerializer.descriptor

		/**
		 * Null fields are left out, because the map's values cannot be null.
		 */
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
		 * Absent keys come back as null, and keys not listed here are dropped.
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
