package com.talvarex.evrorex.newstoryreader

import kotlin.jvm.functions.Function1

/**
 * A one-argument function that ignores its argument and always returns null.
 */
object NullInvoker : Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Void? {
        return null
    }

}
