/*
 * A one-argument function that ignores its input and always returns null.
 */
package com.talvarex.evrorex.newstoryreader

object NullFunction1 : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        return null
    }
}
