package app.keys

import services.ApplicationContextProvider

/** Makes the cache key of a value. */
interface Keyer {
    fun keyFor(value: Any, contextProvider: ApplicationContextProvider): String
}
