/*
 * Converts ComponentStyle and Layouts between JSON and their sealed variants. A bare JSON string
 * maps to the key-like variant (StyleString, LayoutKey), and a JSON object maps to the structured
 * variant. Both deserializers read the whole JsonElement through JsonDecoder and branch on its
 * shape, so decoding works only with the Json format. An object is accepted only when it has a
 * marker key: fill for styles, columnSpan for layouts. Serialization mirrors this by writing a
 * plain string or building a JsonObject.
 */
package com.talvarex.evrorex.newstoryreader

import com.talvarex.evrorex.newstoryreader.StoryModel.Component
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object ComponentStyleSerializer : KSerializer<Component.ComponentStyle>{
    /**
     * A class descriptor with no elements; the variant is chosen at runtime from the JSON
     * element's shape, not from this descriptor.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ComponentStyle")

    override fun deserialize(decoder: Decoder): Component.ComponentStyle {
        // The whole element is needed to choose a variant, so any non-Json decoder fails here with
        // SerializationException.
        val input = decoder as? JsonDecoder
            ?: throw SerializationException("Expected JsonDecoder")
        val element = input.decodeJsonElement()
        return when {
            element is JsonPrimitive && element.isString -> {
                Component.ComponentStyle.StyleString(element.content)
            }
            element is JsonObject -> {
                // Keys other than fill are ignored, and an object without fill, e.g. {"color":1},
                // throws.
                if (element.containsKey("fill")) {
                // The !! holds because containsKey just passed; fill's value is decoded with the
                // same Json configuration through input.json.
                Component.ComponentStyle.StyleObject(
                    input.json.decodeFromJsonElement(Component.FillStyle.serializer(), element["fill"]!!)
                )
                } else
                    throw SerializationException("Unexpected JSON structure for ComponentStyle")
            }
            else -> throw SerializationException("Unexpected JSON format for ComponentStyle")
        }
    }

    override fun serialize(encoder: Encoder, value: Component.ComponentStyle) {
        // StyleString uses plain encodeString, so only StyleObject requires a JsonEncoder.
        when (value) {
            is Component.ComponentStyle.StyleObject -> {
                val output = encoder as? JsonEncoder
                    ?: throw SerializationException("Expected JsonEncoder")
                // Writes {"fill": ...}, the exact shape that deserialize's fill check accepts.
                output.encodeJsonElement(buildJsonObject {
                    put("fill", output.json.encodeToJsonElement(
                        Component.FillStyle.serializer(),
                        value.fillStyle
                    ))
                })
            }

            is Component.ComponentStyle.StyleString ->
                encoder.encodeString(value.objectName)
        }
    }

    object LayoutsSerializer : KSerializer<Component.Layouts> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("Layouts")

        override fun deserialize(decoder: Decoder): Component.Layouts {
            val input = decoder as? JsonDecoder
                ?: throw SerializationException("Expected JsonDecoder")
            val element = input.decodeJsonElement()
            return when  {
                element is JsonPrimitive && element.isString -> {
                    Component.Layouts.LayoutKey(element.content)
                }
                element is JsonObject -> {
                    // columnSpan is the marker: {"columnStart":2} alone throws, even though every
                    // CustomLayout field is nullable.
                    if (element.containsKey("columnSpan")){
                    Component.Layouts.CustomLayout(
                        columnSpan = element["columnSpan"]?.jsonPrimitive?.intOrNull,
                        columnStart = element["columnStart"]?.jsonPrimitive?.intOrNull,
                        ignoreDocumentMargin = element["ignoreDocumentMargin"]?.jsonPrimitive?.booleanOrNull,
                        minimumHeight = element["minimumHeight"]?.jsonPrimitive?.content,
                       margin =  element["margin"]?.jsonObject?.let {
                            Component.Layouts.Margin(
                                bottom = it["bottom"]?.jsonPrimitive?.intOrNull,
                                top = it["top"]?.jsonPrimitive?.intOrNull
                            )
                       }
                    )
                }else
                    throw SerializationException("Unexpected JSON structure for Layouts")
                }
                else -> throw SerializationException("Unexpected JSON format for Layouts")
            }
        }

        override fun serialize(encoder: Encoder, value: Component.Layouts) {
            // Unlike the style serializer, this cast runs before the branch, so even LayoutKey
            // needs a JsonEncoder.
            val output = encoder as? JsonEncoder
                ?: throw SerializationException("Expected JsonEncoder")
            when (value) {
                is Component.Layouts.LayoutKey -> {
                    output.encodeString(value.key)
                }
                is Component.Layouts.CustomLayout -> {
                    // Null fields are left out rather than written as null. deserialize only reads
                    // back objects containing columnSpan, so the output is readable again only
                    // when columnSpan is non-null.
                    buildJsonObject{
                        value.columnSpan?.let { put("columnSpan",  it)}
                        value.columnStart?.let {put("columnStart", it )}
                        value.ignoreDocumentMargin?.let { put("ignoreDocumentMargin", it ) }
                        value.minimumHeight?.let { put("minimumHeight",  it) }
                        // The margin object is written even when both sides are null, giving
                        // "margin":{}.
                        value.margin?.let { margin ->
                            put("margin", buildJsonObject {
                                margin.bottom?.let {put("bottom", it)}
                                margin.top?.let { put("top", it) }
                            } )
                        }
                    }.let { output.encodeJsonElement(it) }
                }
            }
        }
    }

}
