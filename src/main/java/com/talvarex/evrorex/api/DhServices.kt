/*
 * Builds Retrofit clients for the feed API and keeps the stored feed config in step with the
 * server. Feed responses pass through toDetailedArticles, which first compares the response's
 * versionInfo with the stored config version. When they differ, a new config is fetched and saved
 * in the background, and the rows are then mapped with DhArticleMapper. Each fetch creates a fresh
 * Retrofit instance whose base URL is read from the config store at call time.
 */
package com.talvarex.evrorex.api

import android.util.Log
import app.database.MagazineDatabase
import com.talvarex.evrorex.models.DhApiResponse
import com.talvarex.evrorex.models.DhConfig
import com.talvarex.evrorex.models.DhFeedData
import com.talvarex.evrorex.models.DhFeedItem
import com.talvarex.evrorex.models.GetDetailedArticles
import com.talvarex.evrorex.models.VersionInfo
import com.talvarex.evrorex.utils.AppScopes
import com.talvarex.evrorex.utils.AppUtils2
import com.talvarex.evrorex.utils.DhFeedConfigStore
import com.talvarex.evrorex.utils.UserPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DhServices {
    @JvmStatic
    val configStore by lazy { createConfigStore() }
    // Config updates run one at a time
    private val configScope = Dispatchers.IO.limitedParallelism(1)
    /**
     * The mutex guards the whole fetch-and-save block, so a queued update reads and writes the
     * store only after the previous one has finished.
     */
    private val configMutex = Mutex()

    @JvmStatic
    fun refreshConfig() {
        // With no version info, this fetches only when no config has been stored yet.
        updateFeedConfig()
    }

    @JvmStatic
    fun updateFeedConfig(info: VersionInfo? = null){
        val storedVersion = configStore.getVersion()
        val serverVersion = info?.feedConfigVersion
        Log.d("DhServices", "Stored feed config version: $storedVersion, Server version: $serverVersion")
        // Updates when nothing is stored, or when the server reports a different version. A null
        // server version with a stored one skips the update.
        if (storedVersion == null || (serverVersion != null && storedVersion != serverVersion)) {
            Log.d("DhServices", "Updating config from server.")
            AppScopes.INSTANCE.safeProcessScope.launch(configScope) {
                configMutex.withLock {
                    val dbx = MagazineDatabase(AppUtils2.application)
                    if (!dbx.getDatabase().isOpen) {
                        dbx.openDatabase()
                    }
                    val user_details = dbx.getUserDetails()
                    // The user's country code is preferred. An empty code or a missing user row
                    // falls back to the defaultStore preference.
                    val Cname =
                        if (user_details != null) {
                            user_details.country_Code
                                .let { code ->
                                    if (code.isNullOrEmpty()) UserPrefs.getInstance(AppUtils2.application).getStringPref("defaultStore") else code
                                } } else UserPrefs.getInstance(AppUtils2.application).getStringPref("defaultStore")
                    // Any failure, including a null country code reaching !! or a network error,
                    // saves an empty DhConfig instead.
                    val config = runCatching {
                        val retrofit = createRetrofit()
                        retrofit.create(DhApiServices::class.java).getNewsFeedConfig(Cname!!).data
                    }.getOrElse {
                        DhConfig()
                    }
                    Log.d(
                        "DhServices", """
                        Saving feed config :: 
                        countryCode: $Cname
                        useDhTab: ${
                            config?.feedConfig?.useDhTab
                        }
                    """.trimIndent()
                    )
                    configStore.saveConfig(config)
                }
            }
        } else {
            Log.d("DhServices", "No update needed.")
        }
    }

    private fun createConfigStore(): DhFeedConfigStore {
        return DhFeedConfigStore.fromContext(AppUtils2.application)
    }

    @JvmStatic
    fun fetchNewsFeed(cc: String): Call<DhApiResponse<DhFeedData>> {
        val retrofit = createRetrofit()
        val apiServices = retrofit.create(DhApiServices::class.java)
        // Returns the Call unexecuted, so the caller decides whether to execute or enqueue it.
        val call = apiServices.getNewsFeed(cc = cc)

        return call
    }

    @JvmStatic
    fun fetchNextPage(nextPageUrl: String): Call<DhApiResponse<DhFeedData>> {
        val retrofit = createRetrofit()
        val apiServices = retrofit.create(DhApiServices::class.java)
        return apiServices.getNewsFeedNextPage(nextPageUrl)
    }

    @JvmStatic
    fun toDetailedArticles(response: DhApiResponse<DhFeedData>?): GetDetailedArticles? {
        // The config version is checked on every non-null response before mapping.
        if(response!==null){
            updateFeedConfig(response.versionInfo)
            return DhArticleMapper.toDetailedArticles(response)
        }
        return null
    }

    private fun createRetrofit(baseUrl: String = configStore.getFeedBaseUrl()): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(HeaderInterceptorProvider.getInterceptor())
                    .build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * A null body and a body with null data both give null.
     */
    suspend fun fetchDetails(articleId: String): DhFeedItem? {
        val retrofit = createRetrofit()
        val apiServices = retrofit.create(DhApiServices::class.java)
        return apiServices.getDetails(articleId)?.data
    }
}
