package app.serial

import kotlin.reflect.KClass

fun KClass<*>.requireSerializer(): rc.b_2<*> = rc.n_2.b(this) ?: vc.e1_2.e(this)

/**
 * Returns null when both lookups return null, unlike requireSerializer.
 */
fun KClass<*>.serializerOrDefault(): rc.b_2<*>? = vc.d1_2.b(this) ?: vc.r1_2.b(this)
