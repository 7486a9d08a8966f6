package com.talvarex.evrorex.compose.presentation.familymember

/**
 * Maps an index to the mapper's result for the item at that index.
 */
class IndexedItemMapper(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    /**
     * A non-Number argument throws ClassCastException. A fraction is truncated, so 2.7 reads index
     * 2.
     */
    override fun invoke(index: Any?): Any? = getItem((index as Number).toInt())
    /**
     * An index outside the items throws IndexOutOfBoundsException.
     */
    fun getItem(i: Int): Any? = mapper(items[i])
}
