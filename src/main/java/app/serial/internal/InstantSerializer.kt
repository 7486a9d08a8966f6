/*
 * Lets kotlinx-serialization read and write kotlin.time.Instant values as strings. Writing uses
 * the instant's toString form, and reading parses that text back.
 */
package app.serial.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/** Serializes a [kotlin.time.Instant] as its ISO-8601 text, which kotlinx-serialization 1.8.1 has no serializer for. */
@OptIn(ExperimentalTime::class)
object InstantSerializer : KSerializer<Instant> {
    /**
     * The STRING primitive kind makes formats such as JSON write a bare string, not an object.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.time.Instant", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Instant) {
        encoder.encodeString(value.toString())
    }

    /**
     * Text that is not a valid ISO-8601 instant makes Instant.parse throw, so decoding fails.
     */
    override fun deserialize(decoder: Decoder): Instant = Instant.parse(decoder.decodeString())
}
