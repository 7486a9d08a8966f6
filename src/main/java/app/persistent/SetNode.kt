package app.persistent

import sentinel.EmptyNode

/** The links of one element of a [PersistentSet] to the elements added before and after it. */
internal class SetNode(
    private val previous: Any? = EmptyNode.INSTANCE,
    private val next: Any? = EmptyNode.INSTANCE
) {
    fun hasPrevious(): Boolean = previous !== EmptyNode.INSTANCE

    fun hasNext(): Boolean = next !== EmptyNode.INSTANCE

    fun previous(): Any? = previous

    fun next(): Any? = next

    fun withNext(newNext: Any?): SetNode = SetNode(previous, newNext)

    fun withPrevious(newPrevious: Any?): SetNode = SetNode(newPrevious, next)
}
