package com.talvarex.evrorex.newstoryreader

import app.story.IndexedAdItem
import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.utils.AppUtils
import app.database.MagazineDatabase

/**
 * checkFreeArticle reads this. When it is null, only the isFree and isRead callbacks run.
 */
var currentArticle: GetArticle? = null

var currentAuthor: String = ""

var articleSubtitle: String = ""

var content: String = ""

/**
 * Reports access through onFreeArticle, which can fire several times in one call. The isFree and
 * isRead calls always happen, and later branches may add another true call after them.
 */
fun checkFreeArticle(
    articles: Articles,
    context: Context,
    isFree: Boolean,
    isFreeArticlesCount: MutableState<Int>,
    onFreeArticle: (Boolean, Int) -> Unit,
    articleStatus: Int,
    db: MagazineDatabase
) {
    val isRead = AppUtils.isArticleAlreadyRead(context, articles.artid)
    // The free-read limit of 10 below is compared against this stored value, not a fresh read.
    isFreeArticlesCount.value = AppUtils.getFreeArticlesReadCount(context)
    if (isFree) {
        onFreeArticle(true, AppUtils.getFreeArticlesReadCount(context))
    }
    if (isRead) {
        onFreeArticle(true, AppUtils.getFreeArticlesReadCount(context))
    } else {
        onFreeArticle(false, AppUtils.getFreeArticlesReadCount(context))
    }
    // A shoppable article is reported as open and skips every subscription and limit check.
    if (currentArticle != null && currentArticle!!.shoppable != null && currentArticle!!.shoppable == "1") {
        onFreeArticle(true, AppUtils.getFreeArticlesReadCount(context))
        return
    }
    if (currentArticle != null && currentArticle!!.magazineID != null && currentArticle!!.issueID != null &&
        articleStatus != 1 && !db.hasSubscription("Article") && isFreeArticlesCount.value < 10
    ) {
        // Expiry checks take the current time in Unix seconds.
        val magazineFree = isMagazineFree(currentArticle!!.magazineID, System.currentTimeMillis() / 1000, db)
        val magazineSubscribed = isMagazineSubscribed(
            currentArticle!!.magazineID,
            System.currentTimeMillis() / 1000,
            db,
            db.userDetails
        )
        val issuePurchased = isIssuePurchased(currentArticle!!.magazineID, currentArticle!!.issueID, db, db.userDetails)
        // Without a free magazine, subscription or purchased issue, no further callback is sent.
        // The earlier isRead result stands.
        if (!magazineFree && !magazineSubscribed && !issuePurchased) {
            return
        }
        onFreeArticle(true, AppUtils.getFreeArticlesReadCount(context))
        return
    }
    if (currentArticle != null && currentArticle!!.magazineID != null && currentArticle!!.issueID != null &&
        articleStatus != 1 && !db.hasSubscription("Article") && isFreeArticlesCount.value >= 10
    ) {
        val magazineFree = isMagazineFree(currentArticle!!.magazineID, System.currentTimeMillis() / 1000, db)
        val magazineSubscribed = isMagazineSubscribed(
            currentArticle!!.magazineID,
            System.currentTimeMillis() / 1000,
            db,
            db.userDetails
        )
        val issuePurchased = isIssuePurchased(currentArticle!!.magazineID, currentArticle!!.issueID, db, db.userDetails)
        if (magazineFree || magazineSubscribed || issuePurchased) {
            onFreeArticle(true, AppUtils.getFreeArticlesReadCount(context))
        }
    }
}

// Counts the ad items placed before the given position.
fun countAdItems(relatedArticles: List<Any>, position: Int): Int {
    var count = 0
    // The position must not exceed the list size, and a position of 0 gives 0. Example: [A, Ad, B,
    // Ad] with position 3 gives 1.
    for (i in 0 until position) {
        if (relatedArticles[i] is IndexedAdItem) {
            count++
        }
    }
    return count
}

// Maps a value linearly from the range [fromStart, fromEnd] onto [toStart, toEnd].
fun mapRange(value: Float, fromStart: Float, fromEnd: Float, toStart: Float, toEnd: Float): Float {
    // Example: 5 in [0, 10] mapped onto [100, 200] gives 150. Values outside the source range
    // extrapolate. Equal fromStart and fromEnd divide by zero.
    return toStart + (value - fromStart) / (fromEnd - fromStart) * (toEnd - toStart)
}

@Composable
fun HeaderCutoutLayoutView(
    navController: NavHostController,
    style: StoryModel.Component.HeaderCutout.Style,
    layout: StoryModel.ComponentLayout?,
    scrollState: LazyListState,
    headerOffset: Float
) {
    val imageUrl = style.image.url
    Log.d("ArticleScreenView", "width & height -> " + style.image.width + " , " + style.image.height)
    // Missing layout or padding falls back to 10 dp top and bottom.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = (layout?.padding?.top ?: 10).dp,
                bottom = (layout?.padding?.bottom ?: 10).dp
            )
    ) {
        val request = ImageRequest.Builder(LocalContext.current)
            .data(imageUrl)
            .crossfade(true)
            .diskCachePolicy(CachePolicy.ENABLED)
            .placeholder(R.drawable.stories_thumb_placeholder)
            .build()
        // A known width gives a fixed dp width with no set height. Otherwise the image spans the
        // full width.
        val imageModifier = if (style.image.width != null && style.image.height != null) {
            println("width & height -> " + style.image.width + " , " + style.image.height)
            Modifier.width(style.image.width.dp)
        } else {
            Modifier.fillMaxWidth()
        }
        AsyncImage(
            model = request,
            contentDescription = null,
            modifier = Modifier.then(imageModifier),
            contentScale = ContentScale.Crop
        )
    }
}
