package app.persistent

import hashmap.PersistentHashMap
import immutable.ImmutableSet
import sentinel.EmptyNode

/**
 * Insertion-ordered set. Each map value is a SetNode linking to the previous and next element, and
 * first and last mark the ends, so add and remove rewire neighbours instead of scanning.
 */
internal class PersistentSet(
    private val first: Any?,
    private val last: Any?,
    private val map: PersistentHashMap<Any?, Any?>
) : AbstractSet<Any?>(), ImmutableSet<Any?> {
    override val size: Int get() = map.size

    override fun iterator(): Iterator<Any?> = PersistentSetIterator(first, map)

    override fun contains(element: Any?): Boolean = map.containsKey(element)

    override fun add(element: Any?): ImmutableSet<Any?> {
        // No change
        if (contains(element)) return this

        return if (isEmpty()) {
            // A lone element is both first and last and has no links.
            PersistentSet(element, element, map.put(element, SetNode()))
        } else {
            @Suppress("UNCHECKED_CAST")
            val lastNode = map[last] as SetNode

            // Add a link from the last element to the new element
            // and a link from the new element back to the last one
            PersistentSet(
                first,
                element,
                map.put(last, lastNode.withNext(element)).put(element, SetNode(last))
            )
        }
    }

    override fun remove(element: Any?): ImmutableSet<Any?> {
        val node = map.get(element) as SetNode? ?: return this

        // Remove the element
        var updatedMap = map.remove(element)
        // Remove link to the removed element when there are any connections from or to it
        if (node.hasPrevious()) {
            val prevNode = updatedMap.get(node.previous()) as SetNode
            updatedMap = updatedMap.put(node.previous(), prevNode.withNext(node.next()))
        }
        if (node.hasNext()) {
            val nextNode = updatedMap[node.next()] as SetNode
            updatedMap = updatedMap.put(node.next(), nextNode.withPrevious(node.previous()))
        }

        // Removing an end element moves first or last to its neighbour.
        return PersistentSet(
            if (node.hasPrevious()) first else node.next(),
            if (node.hasNext()) last else node.previous(),
            updatedMap
        )
    }

    companion object {
        /**
         * The empty set's ends are the EmptyNode sentinel. With size 0 the iterator never reads
         * them.
         */
        internal val empty = PersistentSet(EmptyNode.INSTANCE, EmptyNode.INSTANCE, PersistentHashMap.empty())

        fun emptySet(): ImmutableSet<Any?> = empty
    }
}
