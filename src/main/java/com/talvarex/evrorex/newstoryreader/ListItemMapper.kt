/*
 * Turns a list and mapper into an index function that returns mapper(list[index]); a bad index
 * throws from the list.
 */
package com.talvarex.evrorex.newstoryreader

class ListItemMapper(
    private val mapper: Function1<Any?, Any?>,
    private val list: List<Any?>,
) : Function1<Int, Any?> {

    fun mapItem(index: Int): Any? {
        return mapper(list[index])
    }

    override fun invoke(index: Int): Any? {
        return mapItem(index)
    }
}
