/*
 * Turns feed API responses into the app's Articles and GetDetailedArticles models.
 * toDetailedArticles maps each feed row through toArticle. toArticle fills the text fields,
 * resizes the source, thumbnail and content image URLs through resizeImageUrl, and builds a
 * display date with formatTimestamp. Icon sizes and the timestamp cutoff come from a lazily
 * created DhFeedConfigStore, and experiment maps are serialized to JSON with a shared Gson.
 */
package com.talvarex.evrorex.api

import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.DhApiResponse
import com.talvarex.evrorex.models.DhFeedData
import com.talvarex.evrorex.models.DhFeedItem
import com.talvarex.evrorex.models.GetDetailedArticles
import com.talvarex.evrorex.utils.AppUtils2
import com.talvarex.evrorex.utils.DhFeedConfigStore
import com.talvarex.evrorex.utils.TimeAgo
import com.google.gson.Gson
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object DhArticleMapper {
    private val configStore by lazy { createConfigStore() }
    private val gson by lazy { createGson() }

    /**
     * The order of cases matters. A server-supplied tsString wins, a missing or non-positive time
     * gives null, and showTsAlways forces a relative time. Otherwise, items older than the cache
     * TTL get no date.
     */
    private fun formatTimestamp(item: DhFeedItem?): String? {
        if(item==null) return null
        val timestamp = item.publishTime?.toLong() ?: return null
        return when {
            !AppUtils2.isBlank(item.tsString)-> item.tsString
            timestamp <= 0 -> null
            item.showTsAlways -> TimeAgo.toTimeAgo(timestamp)
            AppUtils2.isTimeElapsed(timestamp, getCacheTtlMillis()) -> null
            else-> TimeAgo.toTimeAgo(timestamp)
        }
    }

    private fun getCacheTtlMillis(): Long {
        // A negative gap means no cutoff. For example, -1 s gives -1000 ms, which fails the check
        // and becomes Long.MAX_VALUE, while 3600 s gives 3600000 ms.
        return (configStore.getOldestTimeGapSec() * 1000).takeIf { it >= 0 } ?: Long.MAX_VALUE
    }

    @JvmStatic
    fun wrapExperiment(experimentMap: Map<String?, String?>): MutableMap<String, String> {
        // Nests the whole map as one JSON string under a single key.
        return mutableMapOf("exp_field" to gson.toJson(experimentMap))
    }

    @JvmStatic
    fun resizeImageUrl(url: String?, width: Int?, height: Int?, checkEncoded: Boolean =true): String? {
        if (url.isNullOrEmpty()) return url
        // A null width or height is written as the text null, so width 200 and height null gives
        // 200xnull.
        val size = "${width}x${height}"
        val updatedUrl = url.replace("#DH_EMB_IMG_EXT#", "webp")

        // Leave the URL untouched unless its decoded form carries the size placeholder
        if (checkEncoded) {
            val decoded = try {
                URLDecoder.decode(updatedUrl, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                // The early exits return the original url, so the extension placeholder is left
                // unreplaced as well.
                return url
            }
            if (!decoded.contains("#DH_EMB_IMG_REP#")) return url
        }

        // For example, .../#DH_EMB_IMG_REP#.#DH_EMB_IMG_EXT# with width 100 and height 50 becomes
        // .../100x50.webp.
        return updatedUrl
            .replace("#DH_EMB_IMG_CMD#", "resize")
            .replace("#DH_EMB_IMG_EXT#", "webp")
            .replace("#DH_EMB_IMG_REP#", size)
    }

    fun toArticle(feedItem: DhFeedItem): Articles {
        val article = Articles()

        // Basic fields
        article.artid = feedItem.id ?: ""
        article.title = feedItem.title ?: ""
        article.short_desc = feedItem.content ?: ""
        // The language code fills language (empty when null), langCode and langName alike.
        article.language = feedItem.langCode?:""
        article.langCode = feedItem.langCode
        article.langName = feedItem.langCode

        // Experiment
        feedItem.experiment?.let {
            article.experiment = wrapExperiment(it)
        }

        // Source info
        feedItem.source?.let {
            article.magname = it.displayName ?: ""
            article.logo = resizeImageUrl(
                it.imageUrl,
                configStore.getSourceIconWidth(),
                configStore.getSourceIconHeight()
            ) ?: ""
        }

        // Thumbnail info
        feedItem.thumbnailInfo?.let {
            article.thumb = resizeImageUrl(it.url, it.width, it.height) ?: ""
            article.imageHeight = it.height?:0
            article.imageWidth = it.width?:0
        }

        // Content image info
        feedItem.contentImageInfo?.let {
            // One resized URL is shared by all three cover fields.
            val coverUrl = resizeImageUrl(it.url, it.width, it.height) ?: ""
            article.coverImage = coverUrl
            article.artCover = coverUrl
            article.base_img = coverUrl
        }

        // Format and URL
        article.format = feedItem.format ?: ""
        article.url = feedItem.moreContentLoadUrl ?: ""

        // Date formatting
        val dateStr = feedItem.publishTime?.let { it.toLong()}
        // When publishTime is null, the Articles default is kept.
        if(dateStr!=null){
            article.publishTime = dateStr
        }
        article.dateString = formatTimestamp(feedItem)


        return article
    }

    private fun createConfigStore(): DhFeedConfigStore {
        return DhFeedConfigStore.fromContext(AppUtils2.application)
    }

    private fun createGson(): Gson {
        return Gson()
    }

    fun toDetailedArticles(response: DhApiResponse<DhFeedData>?): GetDetailedArticles? {
        if(response==null) return null
        val data = response.data ?: return null

        val result = GetDetailedArticles()
        val articleList = ArrayList<Articles>()

        // A null rows list yields an empty article list rather than null.
        data.rows?.forEach { feedItem ->
            articleList.add(toArticle(feedItem))
        }

        // Set up pagination and metadata
        result.experiment = data.experiment
        result.track = response.track
        result.setmArticlesList(articleList)
        data.pageNumber?.let { result.page = it.toInt().toString() }
        // next is a string flag: 1 when the server supplied a next page URL, else 0. The URL
        // itself goes to nextPageUrl, which fetchNextPage can request.
        result.next = if (data.nextPageUrl != null) "1" else "0"
        result.nextPageUrl = data.nextPageUrl
        data.count?.let { result.nbPages = it.toInt().toString() }
        return result
    }
}
