package app.serial

import uc.d_2
import uc.j_2

fun vc.b_2.requireDecodingSerializer(decoder: d_2, str: String?): rc.a_2<*> {
    val polymorphicSerializer = c(decoder, str)
    // vc.c_2.a never returns normally; that is what lets the return below be non-null.
    if (polymorphicSerializer == null) {
        vc.c_2.a(str, e())
    }
    return polymorphicSerializer
}

fun vc.b_2.requireEncodingSerializer(encoder: j_2, value: Any): rc.m_2<*> = d(encoder, value) ?: vc.c_2.b(value::class, e())
