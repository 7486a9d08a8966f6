package immutable

/** A set that is never changed in place: add and remove return the changed set. */
interface ImmutableSet<E> : Set<E> {
    fun add(element: E): ImmutableSet<E>

    fun remove(element: E): ImmutableSet<E>
}
