/*
 * Keeps per-article detail state for a paged news reader. Each article ID maps to a StateFlow that
 * fetchArticle fills with the fetched item or its failure, and the UI reads it through
 * getArticleFlow. Page changes drive two kinds of tracking. The first is an article-track call
 * once the selected article has content, put off to onArticleComposed if it has none yet. The
 * second is a stream event for the time spent on the previous article, measured from
 * visitStartTime. The database and user details are fetched on first use and cached for later
 * events.
 */
package com.talvarex.evrorex

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.database.MagazineDatabase
import com.talvarex.evrorex.api.DhArticleMapper
import com.talvarex.evrorex.api.DhServices
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.DhFeedItem
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils2
import com.talvarex.evrorex.utils.ArticleAnalytics
import com.talvarex.evrorex.utils.ArticleTracker
import com.talvarex.evrorex.utils.DhFeedConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NewsDetailViewModel : ViewModel() {

    /**
     * Opened on the first fetchDhService call and reused after that.
     */
    private var dhService: MagazineDatabase? = null
    private var userDetails: UserDetails? = null

    private fun fetchDhService(): MagazineDatabase {
        return dhService ?: MagazineDatabase(AppUtils2.application).openDatabase().also {
            dhService = it
        }
    }

    /**
     * Caches the first non-null result; a null result leaves the field empty, so the store is
     * asked again on the next call.
     */
    private suspend fun fetchUserDetails(): UserDetails? {
        if (userDetails == null) {
            userDetails =
                DhFeedConfigStore.fromContext(AppUtils2.application).fetchUserDetails()
        }
        return userDetails
    }

    // One StateFlow per article ID
    private val articleFlows = mutableMapOf<String, MutableStateFlow<Result<DhFeedItem?>>>()

    // SPV tracking
    private var currentArticleId: String? = null
    /**
     * -1 means no visit is being timed; logSpvEvent sets it back to -1 after reading it, so a
     * visit is logged at most once.
     */
    private var visitStartTime: Long = -1L
    /**
     * Holds pages selected before their content arrived; onArticleComposed tracks each one later
     * and removes it, so it is tracked once per selection.
     */
    private val pendingTrackIds = mutableSetOf<String>()


    /**
     * Loaded means the flow holds a successful item whose contentChunks is non-null; a
     * placeholder, a failure or an item without chunks counts as not loaded.
     */
    private fun isArticleLoaded(articleId: String?): Boolean {
        if (articleId == null) return false
        return articleFlows.containsKey(articleId) &&
                articleFlows[articleId]?.value?.getOrNull()?.contentChunks != null
    }

    private fun logSpvEvent(articleId: String?) {
        if (articleId == null) return
        if (visitStartTime == -1L) {
            Log.d("DhNewsDetailViewModel", "Visited article start time not set for article ID: $articleId. Skipping SPV logging.")
            return
        }

        val dhItem = articleFlows[articleId]?.value?.getOrNull()
        val article = dhItem?.let { DhArticleMapper.toArticle(it) } ?: return

        // Example: a visit that started at 10,000 ms and is logged at 25,500 ms gives 15,500 ms.
        val duration = System.currentTimeMillis() - visitStartTime
        visitStartTime = -1L
        Log.d("DhNewsDetailViewModel", "Logging SPV event for article ID: $articleId, duration: $duration ms")

        // The user lookup and the analytics call run on the IO dispatcher; the event is dropped
        // when no user details are available.
        viewModelScope.launch(Dispatchers.IO) {
            val user = fetchUserDetails() ?: return@launch
            ArticleAnalytics.trackArticleStream(
                article,
                duration,
                user,
                fetchDhService()
            )
        }
    }

    private fun triggerArticleTrack(articleId: String) {
        Log.d("DhNewsDetailViewModel", "Triggering article track for article ID: $articleId")
        val track = articleFlows[articleId]?.value?.getOrNull()?.articleTrack
        ArticleTracker.get().track(track, true)
    }

    fun registerArticles(items: List<Articles>) {
        for (article in items) {
            val id = article.artid
            if (!id.isNullOrBlank()) {
                // This keeps any flow already held for the ID and adds an empty placeholder otherwise.
                articleFlows.getOrPut(id) { MutableStateFlow(Result.success(null)) }
            }
        }
    }

    fun fetchArticle(id: String) {
        if (id.isBlank()) return
        val flow = articleFlows.getOrPut(id) { MutableStateFlow(Result.success(null)) }
        // Skips only when a successful item is already held; a failure or a null placeholder gives
        // null here, so calling again retries the fetch.
        if (flow.value.getOrNull() != null) {
            return
        }
        Log.d("DhNewsDetailViewModel", "Starting fetch for article ID: $id")
        viewModelScope.launch {
            try {
                Log.d("DhNewsDetailViewModel", "Calling DhServices.getDetail for ID: $id")
                val item = DhServices.fetchDetails(id)
                flow.value = Result.success(item)
            } catch (exception: Exception) {
                Log.d("DhNewsDetailViewModel", "Error fetching item for ID: $id, error: ${exception.message}")
                flow.value = Result.failure(exception)
            }
        }
    }

    fun getArticleFlow(id: String): StateFlow<Result<DhFeedItem?>> {
        // Creates the placeholder if needed, so a UI that collects before fetchArticle runs still
        // sees this same flow updated later.
        val flow = articleFlows.getOrPut(id) { MutableStateFlow(Result.success(null)) }
        return flow.asStateFlow()
    }

    fun onArticleComposed(artId: String?) {
        if (artId == null) return
        Log.d("DhNewsDetailViewModel", "composing: $artId")
        if (artId in pendingTrackIds) {
            pendingTrackIds.remove(artId)
            triggerArticleTrack(artId)
        }
    }

    fun onPageSelected(artId: String?) {
        Log.d("DhNewsDetailViewModel", "onPageSelected called with artId: $artId")
        if (artId == null) return

        // If the content isn't there yet, tracking waits until onArticleComposed is called with
        // this ID.
        if (isArticleLoaded(artId)) {
            triggerArticleTrack(artId)
        } else {
            pendingTrackIds.add(artId)
        }

        // Must run before currentArticleId and visitStartTime change, because it times the
        // previous page from its old start time.
        currentArticleId?.let { prevId ->
            logSpvIfFetched(prevId)
        }
        currentArticleId = artId
        visitStartTime = System.currentTimeMillis()
    }

    fun onLeaveScreen() {
        currentArticleId?.let { id ->
            logSpvEvent(id)
        }
    }

    fun startVisitTimer() {
        // Restarts timing only after a logged visit has cleared it, for example on returning after
        // onLeaveScreen, and never moves the start of a visit already being timed.
        if (visitStartTime == -1L) {
            visitStartTime = System.currentTimeMillis()
        }
    }

    /**
     * Only loaded articles are logged; otherwise the visit is skipped and visitStartTime is left
     * as it is.
     */
    fun logSpvIfFetched(articleId: String?) {
        if (articleId == null) return
        if (isArticleLoaded(articleId)) {
            Log.d("DhNewsDetailViewModel", "Article ID: $articleId already fetched. Triggering SPV")
            logSpvEvent(articleId)
        } else {
            Log.d("DhNewsDetailViewModel", "Article ID: $articleId not fetched yet. Skipping SPV")
        }
    }

    companion object
}
