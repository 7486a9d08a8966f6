package hashmap

/**
 * A map that is never changed in place: put and remove return a new map and leave this one as it
 * was.
 */
class PersistentHashMap<K, V> private constructor(private val entriesByKey: Map<K, V>) : AbstractMap<K, V>() {
    override val entries: Set<Map.Entry<K, V>> get() = entriesByKey.entries

    override val size: Int get() = entriesByKey.size

    override fun containsKey(key: K): Boolean = entriesByKey.containsKey(key)

    override fun get(key: K): V? = entriesByKey[key]

    fun put(key: K, value: V): PersistentHashMap<K, V> {
        val copy = HashMap(entriesByKey)
        copy[key] = value
        return PersistentHashMap(copy)
    }

    fun remove(key: K): PersistentHashMap<K, V> {
        if (!entriesByKey.containsKey(key)) return this
        val copy = HashMap(entriesByKey)
        copy.remove(key)
        return PersistentHashMap(copy)
    }

    companion object {
        private val EMPTY = PersistentHashMap<Any?, Any?>(emptyMap())

        @Suppress("UNCHECKED_CAST")
        fun <K, V> empty(): PersistentHashMap<K, V> = EMPTY as PersistentHashMap<K, V>
    }
}
