/*
 * Gives polymorphic serializer lookup a fail-fast form: decoding looks up by class name and
 * encoding looks up by the value's runtime class. Each either returns a strategy or throws the
 * library's subtype-not-registered error. The suppressions and opt-in let these calls reach
 * kotlinx.serialization internals.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.serial

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import kotlinx.serialization.internal.throwSubtypeNotRegistered

/**
 * klassName may be null. It is passed unchanged into the error, together with baseClass.
 */
fun <T : Any> AbstractPolymorphicSerializer<T>.requireDecodingSerializer(decoder: CompositeDecoder, klassName: String?): DeserializationStrategy<T> {
    val polymorphicSerializer = findPolymorphicSerializerOrNull(decoder, klassName)
    // throwSubtypeNotRegistered never returns normally; that is what lets the return below be non-null.
    if (polymorphicSerializer == null) {
        throwSubtypeNotRegistered(klassName, baseClass)
    }
    return polymorphicSerializer
}

/**
 * The error names the value's runtime class, not a string, because encoding starts from an
 * instance.
 */
fun <T : Any> AbstractPolymorphicSerializer<T>.requireEncodingSerializer(encoder: Encoder, value: T): SerializationStrategy<T> = findPolymorphicSerializerOrNull(encoder, value) ?: throwSubtypeNotRegistered(value::class, baseClass)
