@file:JvmName("ArticleScreenViewKt")

package com.talvarex.evrorex.newstoryreader

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.GetDetailedArticles
import com.talvarex.evrorex.models.TranslatedArticleDetails
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import app.story.ArticleElementsMapper
import app.story.StoryElement
import app.story.StoryListFactory
import e1.e_2
import e1.f3_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import s1.y_2

/**
 * File-level state shared by every caller in the process. It is read when opening the reader and
 * when building story lists.
 */
private var articleTitle = ""
private var articleUrl = ""
private var currentAuthor = ""
private var content = ""
private var currentArticle: GetArticle? = null
private var translatedArticle: TranslatedArticleDetails? = null

/**
 * Opens the magazine reader at the stored page when the tapped position carries a "URL" annotation.
 */
private fun openReaderFromUrlClick(
    elements: e_2,
    context: Context,
    index: Int
) {
    // Only the first annotation at the tapped offset is checked. With none, nothing is tracked or
    // opened.
    val action = elements.i(index, index).firstOrNull() ?: return
    if (action.i() == "URL") {
        val map = HashMap<String, String>()
        map["OS"] = "Android"
        map["Action"] = "SRP - Read Magazine - Button Click"
        map["Page"] = "Stories Reader Page"
        map["Type"] = "Magazine Reader Page"
        AppUtils.trackEngagement(context, map)
        // Speech stops before the reader activity starts.
        stopSpeechService(context)

        val intent = Intent(context, IssueActivityNew::class.java)
        intent.putExtra("magazine_id", articleTitle)
        intent.putExtra("issueId", currentAuthor)
        intent.putExtra("pNo", content)
        context.startActivity(intent)
    }
}

fun getMagazineName(): String {
    return articleUrl
}

@Composable
fun createTextStyle(
    customStyle: StoryModel.CustomComponentStyle?,
    fontScale: Float,
    isDarkMode: Boolean
): f3_2 {
    if (customStyle != null) {
        val fontFamily = ArticleFonts.getFont(customStyle.fontName ?: "")
        // The font falls back to FontFamily.Default when no font matches the name.
        val currentFontFamily = rememberUpdatedState(fontFamily ?: FontFamily.Default)

        val baseFontSize = customStyle.fontSize
        // Non-positive or missing sizes fall back to 10 scaled by fontScale; e.g. fontSize 16 at
        // scale 1.5 gives 24, and a missing size at scale 1.5 gives 15.
        val fontSize = if (baseFontSize != null && baseFontSize * fontScale > 0f) {
            (baseFontSize * fontScale)
        } else {
            10f * fontScale
        }

        val textColor = getAdaptedColors(
            customStyle.textColor,
            isDarkMode,
            customStyle.componentThemeStyle
        )

        // Matching is case-sensitive, so null and any unlisted value give Start.
        val textAlignList = when (customStyle.textAlignment ?: "start") {
            "left" -> TextAlign.Left
            "center" -> TextAlign.Center
            "right" -> TextAlign.Right
            "start" -> TextAlign.Start
            else -> TextAlign.Start
        }

        // A missing line height gives 10, and a scaled value of zero or less gives an unscaled 20;
        // e.g. lineHeight 18 at scale 1.2 gives 21.6.
        val lineHeightSp = if (customStyle.lineHeight != null) {
            val lh = customStyle.lineHeight * fontScale
            if (lh > 0f) lh else 20f
        } else {
            10f
        }

        return f3_2(
            color = textColor,
            fontSize = y_2.e(fontSize), // ✅ Convert Float → sp
            fontFamily = getFontFromState(currentFontFamily),
            textAlign = textAlignList,
            lineHeight = y_2.e(lineHeightSp)
        )
    }

    // ✅ Fallback default style
    return f3_2()
}

private fun getFontFromState(state: State<FontFamily>): FontFamily {
    return state.value
}

/**
 * Fetches the detailed article for [article] from the API, using the user's age rating.
 * Returns null when the request fails or the response body is empty.
 */
suspend fun fetchArticleDetails(
    article: GetArticle,
    userDetails: UserDetails
): GetDetailedArticles? {
    val api = ApiClientFactory().maglistsV1Service()
    // A null body is thrown on purpose so it lands in the same catch and yields null. A null age
    // rating throws here too.
    return try {
        withContext(Dispatchers.IO) {
            api.getArticleByMagazine("1", article.magazineID, article.articleID,
                "0", userDetails.ageRating!!, "8.70.0")
        } ?: throw Exception("Response body is null")
    } catch (e: Exception) {
        System.out.println("@@@@" + e.message)
        null
    }
}

/**
 * Fetches the list of related articles for a story based on its keywords, magazine ID,
 * and article ID, passing the user's age rating and app version.
 */
private suspend fun fetchRelatedArticles(
    story: Articles,
    currentArticle: GetArticle,
    userDetails: UserDetails
): GetDetailedArticles? {
    val api = ApiClientFactory().maglistsV1Service()
    return try {
        withContext(Dispatchers.IO) {
            // A null body passes through as null, with no extra check.
            api.getRelatedArticles(
                "1",
                currentArticle.keywords,
                story.artid,
                story.magid,
                "0",
                userDetails.ageRating!!,
                "8.70.0"
            )
        }
    } catch (e: HttpException) {
        System.out.println("@@@@" + e.message)
        null
    } catch (e: Exception) {
        System.out.println("@@@@" + e.message)
        null
    }
}

/**
 * Replaces [moreStoriesApiList] and [relatedStoriesApiList] with copies of [moreStories] and
 * [relatedStories] (each truncated to 4 items) and builds the story list for the current
 * article's magazine category. Returns an empty list on any error.
 */
fun mergeStoryLists(
    moreStoriesApiList: MutableState<List<Articles>>,
    relatedStoriesApiList: MutableState<List<Articles>>,
    moreStories: List<Articles>,
    relatedStories: List<Articles>
): List<StoryElement> {
    return try {
        // Both lists are copied before any truncation, so the caller's lists are never changed.
        moreStoriesApiList.value = ArrayList(moreStories)
        relatedStoriesApiList.value = ArrayList(relatedStories)

        // Only the first four items are kept; e.g. 7 stories become items 0 to 3.
        if (moreStoriesApiList.value.size > 4) {
            moreStoriesApiList.value = ArrayList(moreStoriesApiList.value.subList(0, 4))
        }
        if (relatedStoriesApiList.value.size > 4) {
            relatedStoriesApiList.value = ArrayList(relatedStoriesApiList.value.subList(0, 4))
        }

        // The mode is empty when no current article has been set.
        StoryListFactory.buildStoryList(
            mode = currentArticle?.magCat ?: "",
            moreStories = moreStoriesApiList.value,
            relatedStories = relatedStoriesApiList.value
        )
    } catch (e: HttpException) {
        System.out.println("@@@@" + e.message)
        emptyList()
    } catch (e: Exception) {
        System.out.println("@@@@" + e.message)
        emptyList()
    }
}

/**
 * Stores the article's magazine and issue details, plus its start page when one is set,
 * and maps the article to its story elements.
 */
private suspend fun loadStoryDetails(article: GetArticle?): List<StoryElement> {
    return withContext(Dispatchers.IO) {

        // A null article throws here, and nothing in this function catches it.
        setScreenTitle(article!!.magazineID)
        setScreenSubtitle(article.magazineName)
        setCurrentUrl(article.issueID)
        setCurrentTitle(article.issueName)

        // The start page is stored only when it is non-empty and not "-1".
        if (article.start != null && !TextUtils.isEmpty(article.start) && article.start != "-1") {
            setCurrentSource(article.start)
        }

        ArticleElementsMapper().toElements(article, isVisible())
    }
}
