/*
 * Turns a list into an index-to-value function, where each call maps the element at that index
 * through mapper.
 */
package com.talvarex.evrorex.newstoryreader

import kotlin.jvm.functions.Function1

class IndexedItemMapper(
    private val mapper: kotlin.jvm.functions.Function1<Any?, Any?>,
    private val items: List<Any?>?
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return mapper.invoke(items!![p1])
    }

}
