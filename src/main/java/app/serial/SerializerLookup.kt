/*
 * Finds a serializer for a runtime KClass, either strictly or by trying the plugin-generated
 * serializer and then the built-in one.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.serial

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.builtinSerializerOrNull
import kotlinx.serialization.internal.compiledSerializerImpl
import kotlinx.serialization.internal.serializerNotRegistered
import kotlinx.serialization.serializerOrNull
import kotlin.reflect.KClass

/**
 * Throws instead of returning null when no serializer is found.
 */
fun KClass<*>.requireSerializer(): KSerializer<*> = serializerOrNull() ?: serializerNotRegistered()

/**
 * Returns null only when neither source has one.
 */
fun KClass<*>.serializerOrDefault(): KSerializer<*>? = compiledSerializerImpl() ?: builtinSerializerOrNull()
