/*
 * Looks up each returned element's node in the map to find its successor, so the iterator has to
 * start at the head of the chain; a failed lookup is reported as a changed hash code.
 */
package app.persistent

import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

/**
 * Walks the set's elements in insertion order by following each element's link to the next one.
 */
internal open class PersistentSetIterator(
    private var next: Any?,
    private val map: Map<Any?, Any?>
) : Iterator<Any?> {
    private var index = 0

    private fun ensureHasNext() {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
    }

    override fun hasNext(): Boolean {
        // The walk ends after map.size elements, not at an empty link, so the last node's
        // successor is never looked up.
        return index < map.size
    }

    override fun next(): Any? {
        ensureHasNext()
        val curr = next
        index++

        val node = map[curr]
            ?: throw ConcurrentModificationException("Hash code of an element ($curr) has changed " +
                    "after it was added to the persistent set.")
        next = (node as SetNode).next()

        return curr
    }
}
