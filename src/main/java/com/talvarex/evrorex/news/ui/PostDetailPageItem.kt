/*
 * Renders one article page and makes sure its full content gets loaded. It collects the view
 * model's Result flow for the article id and splits that Result into the loaded article and the
 * error for PostDetailPage. When the loaded article has no content chunks, it requests a fetch. It
 * asks again whenever an in-app "networkReceiver" broadcast reports that the network is active.
 */
package com.talvarex.evrorex.news.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.talvarex.evrorex.NewsDetailViewModel
import com.talvarex.evrorex.models.Articles

@Composable
fun PostDetailPageItem(
    viewModel: NewsDetailViewModel,
    articleId: String,
    article: Articles,
    topInset: Float,
    modifier: Modifier = Modifier,
) {
    // The flow carries a Result; getOrNull and exceptionOrNull below turn it into the loaded
    // article and the error.
    val detailedArticleResult by viewModel.getArticleFlow(articleId).collectAsState()
    val context = LocalContext.current

    // Keyed on articleId, so this runs on first composition and again when the id changes. It
    // never fetches for a blank id, and fetches only when the current result has no contentChunks.
    LaunchedEffect(articleId) {
        if (articleId.isNotBlank()) {
            val hasChunks = detailedArticleResult.getOrNull()?.contentChunks != null
            if (!hasChunks) viewModel.fetchArticle(articleId)
        }
    }

    // The receiver is registered for the current articleId and removed in onDispose.
    DisposableEffect(articleId) {
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent or a missing "active" extra counts as inactive.
                val isActive = intent?.getBooleanExtra("active", false) ?: false
                if (isActive && articleId.isNotBlank()) {
                    // Reading the delegated state here gives the value at the moment the broadcast
                    // arrives, so a page that has already loaded its chunks is not fetched again.
                    val hasChunks = detailedArticleResult.getOrNull()?.contentChunks != null
                    if (!hasChunks) {
                        viewModel.fetchArticle(articleId)
                        Log.d("PostDetailPageItem", "Network available, fetching article $articleId")
                        return
                    }
                }
                Log.d("PostDetailPageItem", "Network status changed: isActive=$isActive")
            }
        }
        // Only broadcasts with the action "networkReceiver" reach this receiver; it is removed
        // when articleId changes or the page leaves composition.
        localBroadcastManager.registerReceiver(broadcastReceiver, IntentFilter("networkReceiver"))
        onDispose { localBroadcastManager.unregisterReceiver(broadcastReceiver) }
    }

    PostDetailPage(
        item = detailedArticleResult.getOrNull(),
        baseArticle = article,
        topOffset = topInset,
        modifier = modifier,
        vm = viewModel,
        error = detailedArticleResult.exceptionOrNull(),
    )

}
