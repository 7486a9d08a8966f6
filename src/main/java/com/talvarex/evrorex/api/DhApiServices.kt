/*
 * Declares the Retrofit endpoints for the news feed. The first page is built from query
 * parameters, and later pages come from a URL the server supplies. The feed config is fetched by
 * country, and article details by id. The feed calls return unexecuted Call objects, while config
 * and details are suspend functions.
 */
package com.talvarex.evrorex.api

import com.talvarex.evrorex.models.DhApiResponse
import com.talvarex.evrorex.models.DhConfig
import com.talvarex.evrorex.models.DhFeedData
import com.talvarex.evrorex.models.DhFeedItem
import com.talvarex.evrorex.utils.AppUtils2
import com.talvarex.evrorex.utils.UserPrefs
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface DhApiServices {

    /**
     * Defaults are evaluated on each call. The stored language becomes en when it is the
     * mag_lang='All' default or empty, and the page size comes from the saved feed config.
     */
    @GET("api/v1/evrorex/news/feed")
    fun getNewsFeed(
        @Query("platform") platform: String = "android",
        @Query("cc") cc: String,
        @Query("langCode") langCode: String = UserPrefs.getInstance(AppUtils2.application).getStringWithDefault("store_language", "mag_lang='All'").replace("mag_lang='All'", "en").ifEmpty { "en" },
        @Query("appLanguage")  appLanguage: String = "en",
        @Query("appVersion")  appVersion: String = AppUtils2.getVersionName(),
        @Query("pageSize") pageSize: Int = DhServices.configStore.getPageSize()
    ): Call<DhApiResponse<DhFeedData>>

    /**
     * An absolute URL passed here replaces the Retrofit base URL.
     */
    @GET
    fun getNewsFeedNextPage(
        @Url nextPageUrl: String
    ): Call<DhApiResponse<DhFeedData>>

    @GET("api/v1/evrorex/version")
    suspend fun getNewsFeedConfig(
        @Query("cc") cc: String,
        @Query("langCode") langCode: String = UserPrefs.getInstance(AppUtils2.application).getStringWithDefault("store_language", "mag_lang='All'").replace("mag_lang='All'", "en").ifEmpty { "en" }
    ): DhApiResponse<DhConfig>

    @GET("api/v1/evrorex/article/detail/{articleId}")
    suspend fun getDetails(
        @Path("articleId") articleId: String
    ): DhApiResponse<DhFeedItem>?
}
