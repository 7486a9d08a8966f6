@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.serializers

import kotlinx.serialization.KSerializer
import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.BooleanArraySerializer
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.ByteArraySerializer
import kotlinx.serialization.internal.ByteSerializer
import kotlinx.serialization.internal.CharArraySerializer
import kotlinx.serialization.internal.CharSerializer
import kotlinx.serialization.internal.DoubleArraySerializer
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.DurationSerializer
import kotlinx.serialization.internal.NothingSerializer as EmptySerializer
import kotlinx.serialization.internal.FloatArraySerializer
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.IntArraySerializer
import kotlinx.serialization.internal.IntSerializer
import app.serial.internal.InstantSerializer
import kotlinx.serialization.internal.LongArraySerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.internal.NullableSerializer
import kotlinx.serialization.internal.ShortArraySerializer
import kotlinx.serialization.internal.ShortSerializer
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.UByteArraySerializer
import kotlinx.serialization.internal.UByteSerializer
import kotlinx.serialization.internal.UIntArraySerializer
import kotlinx.serialization.internal.UIntSerializer
import kotlinx.serialization.internal.ULongArraySerializer
import kotlinx.serialization.internal.ULongSerializer
import kotlinx.serialization.internal.UShortArraySerializer
import kotlinx.serialization.internal.UShortSerializer
import kotlinx.serialization.internal.UnitSerializer
import kotlinx.serialization.internal.UuidSerializer

/** Creates a serializer for the given [Int] type. */
public fun Int.Companion.intSerializer(): KSerializer<Int> = IntSerializer

/** Creates a serializer for the given [Long] type. */
public fun Long.Companion.longSerializer(): KSerializer<Long> = LongSerializer

/** Creates a serializer for the given [Short] type. */
public fun Short.Companion.shortSerializer(): KSerializer<Short> = ShortSerializer

/** Creates a serializer for the given [String] type. */
public fun String.Companion.stringSerializer(): KSerializer<String> = StringSerializer

/** Creates a serializer for [kotlin.time.Duration]. */
@OptIn(ExperimentalTime::class)
public fun Duration.Companion.durationSerializer(): KSerializer<Duration> = DurationSerializer

/** Creates a serializer for [kotlin.time.Instant]. */
@OptIn(ExperimentalTime::class)
public fun Instant.Companion.instantSerializer(): KSerializer<Instant> = InstantSerializer

/** Creates a serializer for [kotlin.uuid.Uuid]. */
@ExperimentalUuidApi
public fun Uuid.Companion.uuidSerializer(): KSerializer<Uuid> = UuidSerializer

/** Creates a serializer for [kotlin.ByteArray] type. */
public fun byteArraySerializer(): KSerializer<ByteArray> = ByteArraySerializer

/** Creates a serializer for [kotlin.CharArray] type. */
public fun charArraySerializer(): KSerializer<CharArray> = CharArraySerializer

/** Creates a serializer for [kotlin.DoubleArray] type. */
public fun doubleArraySerializer(): KSerializer<DoubleArray> = DoubleArraySerializer

/** Creates a serializer for [kotlin.FloatArray] type. */
public fun floatArraySerializer(): KSerializer<FloatArray> = FloatArraySerializer

/** Creates a serializer for [kotlin.IntArray] type. */
public fun intArraySerializer(): KSerializer<IntArray> = IntArraySerializer

/** Creates a serializer for [kotlin.LongArray] type. */
public fun longArraySerializer(): KSerializer<LongArray> = LongArraySerializer

/** Creates a serializer for [kotlin.ShortArray] type. */
public fun shortArraySerializer(): KSerializer<ShortArray> = ShortArraySerializer

/** Returns the shared empty serializer. */
public fun <T> emptySerializer(): KSerializer<T> = EmptySerializer as KSerializer<T>

/** Creates a serializer for [kotlin.BooleanArray] type. */
public fun booleanArraySerializer(): KSerializer<BooleanArray> = BooleanArraySerializer

/** Creates a serializer for [kotlin.UByteArray] type. */
@ExperimentalUnsignedTypes
public fun uByteArraySerializer(): KSerializer<UByteArray> = UByteArraySerializer

/** Creates a serializer for [kotlin.UIntArray] type. */
@ExperimentalUnsignedTypes
public fun uIntArraySerializer(): KSerializer<UIntArray> = UIntArraySerializer

/** Creates a serializer for [kotlin.ULongArray] type. */
@ExperimentalUnsignedTypes
public fun uLongArraySerializer(): KSerializer<ULongArray> = ULongArraySerializer

/** Creates a serializer for [kotlin.UShortArray] type. */
@ExperimentalUnsignedTypes
public fun uShortArraySerializer(): KSerializer<UShortArray> = UShortArraySerializer

/**
 * Creates a serializer for a collection of elements of type `T` that has
 * provided [elementSerializer].
 */
public fun <T> listSerializer(elementSerializer: KSerializer<T>): KSerializer<List<T>> = ArrayListSerializer(elementSerializer)

/**
 * Creates a serializer for a map with [keySerializer] keys and [valueSerializer] values.
 */
public fun <K, V> mapSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<Map<K, V>> {
    // A new MapSerializer is built on every call, unlike the shared objects returned for primitive
    // types.
    return MapSerializer(keySerializer, valueSerializer)
}

/**
 * Creates a serializer for nullable values of type [T].
 * Returns this serializer unchanged if its descriptor is already nullable.
 */
public fun <T> KSerializer<T>.nullable(): KSerializer<T?> {
    if (descriptor.isNullable) // do not wrap it twice
        // The cast is unchecked because of type erasure. It relies on a nullable descriptor
        // meaning this serializer already handles null.
        return this as KSerializer<T?>
    // Otherwise the serializer is wrapped once, so calling nullable() again on the result returns
    // that same result.
    return NullableSerializer(this)
}

/** Creates a serializer for the given [UByte] type. */
@ExperimentalUnsignedTypes
public fun UByte.Companion.uByteSerializer(): KSerializer<UByte> = UByteSerializer

/** Creates a serializer for the given [UInt] type. */
@ExperimentalUnsignedTypes
public fun UInt.Companion.uIntSerializer(): KSerializer<UInt> = UIntSerializer

/** Creates a serializer for the given [ULong] type. */
@ExperimentalUnsignedTypes
public fun ULong.Companion.uLongSerializer(): KSerializer<ULong> = ULongSerializer

/** Creates a serializer for the given [UShort] type. */
@ExperimentalUnsignedTypes
public fun UShort.Companion.uShortSerializer(): KSerializer<UShort> = UShortSerializer

/** Creates a serializer for the given [Unit] type. */
public fun Unit.unitSerializer(): KSerializer<Unit> = UnitSerializer

/** Creates a serializer for the given [Boolean] type. */
public fun Boolean.Companion.booleanSerializer(): KSerializer<Boolean> = BooleanSerializer

/** Creates a serializer for the given [Byte] type. */
public fun Byte.Companion.byteSerializer(): KSerializer<Byte> = ByteSerializer

/** Creates a serializer for the given [Char] type. */
public fun Char.Companion.charSerializer(): KSerializer<Char> = CharSerializer

/** Creates a serializer for the given [Double] type. */
public fun Double.Companion.doubleSerializer(): KSerializer<Double> = DoubleSerializer

/** Creates a serializer for the given [Float] type. */
public fun Float.Companion.floatSerializer(): KSerializer<Float> = FloatSerializer
