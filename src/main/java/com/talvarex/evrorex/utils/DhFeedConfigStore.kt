/*
 * Holds a feed configuration parsed with Gson from private SharedPreferences and answers feed
 * settings from it, falling back to a default-constructed DhConfig when nothing could be parsed.
 * The in-memory config is read at construction and again by reload. saveConfig replaces it and
 * clearConfig removes it, and each of these two also updates the stored JSON. fromContext keeps
 * one process-wide instance.
 */
package com.talvarex.evrorex.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.database.MagazineDatabase
import com.talvarex.evrorex.models.DhConfig
import com.talvarex.evrorex.models.UserDetails
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DhFeedConfigStore(
    private val prefs: SharedPreferences
) {

    /**
     * Declared before config because config's initializer calls readStoredConfig, which needs gson
     * to be set already.
     */
    private val gson = Gson()

    private var config: DhConfig? = readStoredConfig()

    /**
     * An absent key parses "{}" into an object, and any parsing exception gives null, which makes
     * activeConfig use defaultConfig.
     */
    private fun readStoredConfig(): DhConfig? =
        runCatching {
            gson.fromJson(
                prefs.getString(PREF_KEY_DH_FEED_CONFIG, "{}"),
                DhConfig::class.java
            )
        }.getOrNull()

    private val defaultConfig = DhConfig()

    private fun activeConfig(): DhConfig =
        config ?: defaultConfig

    fun getFeedBaseUrl(): String {
        return activeConfig().baseUrl?.feedBaseUrl
            ?: DEFAULT_BASE_URL
    }

    fun getDelayMillis(): Long {
        return activeConfig().csc.delayMillis
    }

    fun getFeedHeader(): String {
        return activeConfig().feedConfig.feedHeader ?: ""
    }

    fun getTabName(): String {
        return activeConfig().feedConfig.tabName
    }

    fun getUseDhTab(): Boolean {
        return activeConfig().feedConfig.useDhTab
    }

    fun getPageSize(): Int {
        return activeConfig().feedConfig.pageSize
    }

    fun getOldestTimeGapSec(): Long {
        return activeConfig().feedConfig.oldestTimeGapSec
    }

    fun getSourceIconHeight(): Int {
        return activeConfig().feedConfig.sourceIconHeight
    }

    fun getSourceIconWidth(): Int {
        return activeConfig().feedConfig.sourceIconWidth
    }

    /**
     * Reads the same feedScript list as getCssList, so the two results line up by index; a missing
     * list gives an empty one.
     */
    fun getJsScriptList(): List<String?> {
        val list = activeConfig().feedConfig.feedScript
        return list?.map { it.jsScript } ?: emptyList()
    }

    fun getCssList(): List<String?> {
        val list = activeConfig().feedConfig.feedScript
        return list?.map { it.css } ?: emptyList()
    }

    /**
     * Reads config directly, so it returns null while no config is loaded instead of falling back
     * to the default's version.
     */
    fun getVersion(): String? {
        return config?.version
    }

    /**
     * The database work runs on Dispatchers.IO, and the database is opened first if it is closed;
     * any Throwable turns into null.
     */
    suspend fun fetchUserDetails(): UserDetails? {
        return try {
            withContext(Dispatchers.IO) {
                val db = MagazineDatabase(AppContextHolder.getAppContext())
                if (!db.database.isOpen) {
                    db.openDatabase()
                }
                db.getUserDetails()
            }
        } catch (e: Throwable) {
            null
        }
    }

    /** Reads the stored config again; unreadable JSON leaves null, as at creation. */
    fun reload() {
        config = readStoredConfig()
    }

    /**
     * Afterwards the getters use defaultConfig until saveConfig or reload supplies a config.
     */
    fun clearConfig() {
        config = null
        prefs.edit {
            remove(PREF_KEY_DH_FEED_CONFIG)
        }
    }

    /**
     * A null argument is ignored and keeps the current config; edit applies the write
     * asynchronously by default.
     */
    fun saveConfig(newConfig: DhConfig?) {
        if (newConfig == null) return
        config = newConfig
        prefs.edit {
            putString(
                PREF_KEY_DH_FEED_CONFIG,
                gson.toJson(newConfig)
            )
        }
    }

    companion object {

        private const val PREF_KEY_DH_FEED_CONFIG =
            "pref_key_dh_feed_config"

        private const val DEFAULT_BASE_URL =
            "https://news-feed.example/"

        @Volatile
        private var instance: DhFeedConfigStore? = null

        @JvmStatic
        fun fromContext(context: Context): DhFeedConfigStore {
            // Double-checked locking on the companion with a volatile field. The first caller's
            // context decides the preferences file, and later contexts are ignored.
            return instance ?: synchronized(this) {
                instance ?: DhFeedConfigStore(
                    context.getSharedPreferences(
                        "prefs_dh_feed_config",
                        Context.MODE_PRIVATE
                    )
                ).also {
                    instance = it
                }
            }
        }
    }
}
