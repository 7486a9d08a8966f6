package app.prefs

/** A named store of string and long values. */
interface PrefsStore {
    fun putLong(key: String, value: Long)

    fun getAll(): Map<String, *>

    fun getString(key: String, defaultValue: String): String?

    fun remove(key: String)

    fun setPrefName(name: String)

    fun writeString(key: String, value: String)

    fun getLong(key: String, defaultValue: Long): Long
}
