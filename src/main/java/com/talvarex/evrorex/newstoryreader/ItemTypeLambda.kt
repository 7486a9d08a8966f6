package com.talvarex.evrorex.newstoryreader

/**
 * Passed as contentType, and every index maps to null, so all rows share one type.
 */
internal class ItemTypeLambda<T>(
    private val list: List<T>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {

        return itemAt(index)
    }
    // Reads the item at the index; no content type is given to it
    fun itemAt(index: Int): Any? {
        // Out-of-range indexes still throw here before null is returned.
        list[index]
        return null
    }
}
