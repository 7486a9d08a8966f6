/*
 * Implements PrefsStore on top of Android SharedPreferences, opening the file named prefName on
 * every call through a weakly held Context. Once the context has been collected, reads return
 * their default or an empty map, and writes do nothing. Writes use apply, so they are queued
 * rather than waiting for disk.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference

class SharedPrefsStore(
    context: Context,
    private var prefName: String?
) : PrefsStore {

    /**
     * The store is held weakly so that it does not keep the context alive.
     */
    private val contextRef = WeakReference(context)

    fun prefs(): SharedPreferences? {
        val context = contextRef.get() ?: return null
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    override fun putLong(key: String, value: Long) {
        val prefs = prefs() ?: return
        prefs.edit().putLong(key, value).apply()
    }

    override fun getAll(): Map<String, *> {
        return prefs()?.all ?: emptyMap<String, Any>()
    }

    override fun getString(key: String, defaultValue: String): String? {
        val prefs = prefs() ?: return defaultValue
        return prefs.getString(key, defaultValue)
    }

    override fun remove(key: String) {
        val prefs = prefs() ?: return
        prefs.edit().remove(key).apply()
    }

    /**
     * Calls after this one open the file under the new name. Entries already written stay in the
     * old file.
     */
    override fun setPrefName(name: String) {
        prefName = name
    }

    override fun writeString(key: String, value: String) {
        val prefs = prefs() ?: return
        prefs.edit().putString(key, value).apply()
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        val prefs = prefs() ?: return defaultValue
        return prefs.getLong(key, defaultValue)
    }
}
