/*
 * Loads one story and its article for a position in a list. It picks a URL, fetches and decodes it
 * into storyData, then fetches the article details, plus translated details when a language code
 * is given. The resulting article goes to onGetArticles, and finally article data and two
 * user-specific story lists are loaded and merged into moreStoriesList. All results are published
 * through the MutableState, Ref and flow objects passed in, which the caller shares and observes.
 * The article phase runs even when the story fetch fails, and getCurrentArticle decides whether
 * the caller gets an article or a retry message.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.talvarex.evrorex.ArticleViewCallback
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.UserDetails
import app.story.StoryListItem
import com.talvarex.evrorex.utils.AppUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException

/**
 * The Ref.ObjectRef wrappers let the loader read values the caller may replace between calls, such
 * as the current URL and the temporary language.
 */
class ArticleLoader(
    private val modifiedUrl: Ref.ObjectRef<MutableState<String>>,
    private val tempLangCode: Ref.ObjectRef<String?>,
    private val article: Articles,
    private val langCode: String?,
    private val onGetArticles: (GetArticle, Int) -> Unit,
    private val pos: Int,
    private val articleDataFlow: MutableStateFlow<List<Any>>,
    private val moreStoriesAPIList: MutableState<List<Articles>>,
    private val relatedStoriesAPIList: MutableState<List<Articles>>,
    private val moreStoriesList: MutableState<ArrayList<StoryListItem>?>,
    private val iartListener: ArticleViewCallback,
    private val isUrlRetry: MutableState<Boolean>,
    private val showProgress: MutableState<Boolean>,
    private val storyData: MutableState<List<StoryModel>>,
    private val context: Context,
    private val trigger: MutableState<Boolean>,
    private val showNoInternetView: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val userDetails: UserDetails
) {

    /**
     * The scope is used only to launch the final async jobs, so they are tied to the caller's
     * lifecycle rather than to this call.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // A pending retry wins and clears the flag, so only one later call reuses the retried
            // URL before the normal rules apply again.
            val urlToFetch = if (isUrlRetry.value) {
                setState(isUrlRetry, false)
                modifiedUrl.element.value
            } else if (modifiedUrl.element.value.contains("_schema.json?v=2") ||
                modifiedUrl.element.value.contains(".json")
            ) {
                if (tempLangCode.element.isNullOrBlank()) {
                    modifiedUrl.element.value
                } else {
                    // The translated URL is used only for JSON URLs with a non-blank temporary
                    // language and a non-blank translatedUrl; otherwise the current URL is kept.
                    article.translatedUrl.takeIf { !it.isNullOrBlank() } ?: modifiedUrl.element.value
                }
            } else {
                modifiedUrl.element.value
            }

            tempLangCode.element?.let { translatedLanguage->
                if (!translatedLanguage.isNullOrBlank() && translatedLanguage.isNotEmpty()){
                    // This writes a shared top-level language setting, so it affects code outside
                    // this loader that reads languageCode.
                    com.talvarex.evrorex.utils.languageCode = translatedLanguage
                }
            }
            // The callback lets fetchUrlText switch the progress indicator itself, for example
            // when it reports a timeout.
            val data = fetchUrlText(urlToFetch, showProgress = { show ->
                Log.e("Timeout show prograss  Error", "Request timed out: $urlToFetch")
                setState(showProgress, show)
            })
            if (data != null) {
                // The raw response is converted with toString before decoding, so any non-string
                // result must render as the story JSON.
                val mStoryModel = getDefaultValue().decodeFromString(StoryModel.serializer(), data.toString())
                withContext(Dispatchers.IO) {
                    setStoryData(storyData, mStoryModel)
                }
            } else {
                // With langCode "fr", a failed URL containing "_fr" triggers the translation
                // fallback, which may reset the URL and set the retry flag for the next load.
                if (urlToFetch.contains("_$langCode")) {
                    withContext(Dispatchers.Main) {
                        applyTranslationFallback(context, modifiedUrl, urlToFetch, langCode, trigger, isUrlRetry)
                    }
                }
                setState(showProgress, false)
                setState(showNoInternetView, true)
                withContext(Dispatchers.Main) {
                    setConnectionErrorMessage(errorMessage)
                }
            }
        } catch (e: TimeoutCancellationException) {
            Log.e("Timeout Error", "Request timed out: ${e.message}")
            withContext(Dispatchers.Main){
                setTimeoutErrorMessage(errorMessage)
            }
        } catch (e: SerializationException) {
            Log.e("Serialization Error", "Error during deserialization: ${e.message}")
            withContext(Dispatchers.Main) {
                setSerializationErrorMessage(errorMessage, e)
            }
        } catch (e: Exception) {
            Log.e("General Error", "An error occurred: ${e.message}")
            withContext(Dispatchers.Main) {
                setGenericErrorMessage(errorMessage, e)
            }
        }

        // This article phase runs whatever happened to the story fetch above, since its errors
        // were caught there.
        if (langCode.isNullOrBlank()) {
            try {
                val articleDetails = fetchArticle(article)  // Await the result of article details
                applyArticleDetails(articleDetails)  // Apply the article details

                // This copies the fetched shortDesc into sDesc, using an empty string when there
                // is none.
                getCurrentArticle()?.setsDesc(getCurrentArticle()?.shortDesc ?: "")  // Safely update sDesc
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                // Check if current article and translated article details are available
                if (getCurrentArticle() != null && getTranslatedArticleDetails() != null) {
                    // Load the article details and apply them
                    val articleDetails = fetchArticle(article)  // Await article details
                    applyArticleDetails(articleDetails)  // Apply the article details
                    getCurrentArticle()?.setsDesc(getCurrentArticle()?.shortDesc ?: "")  // Safely update sDesc

                    // Fetch and apply translated article details
                    val translatedArticleDetails = fetchArticleAsync(article, langCode)  // Fetch translated article
                    applyTranslatedDetails(translatedArticleDetails)  // Apply translated details

                    // Safely update article fields with the translated details
                    getCurrentArticle()?.title = getTranslatedArticleDetails()?.title ?: ""
                    getCurrentArticle()?.shortDesc = getTranslatedArticleDetails()?.shortDesc ?: ""
                    getCurrentArticle()?.articleContent = getTranslatedArticleDetails()?.content ?: ""
                }

                // Apply the language code
                getCurrentArticle()?.langcode = langCode
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A null article at this point means every fetch above failed, and the user is offered a
        // retry.
        if (getCurrentArticle() == null) {
            setState(showProgress, false)
            setState(showNoInternetView, true)
            withContext(Dispatchers.Main) {
                setRetryConnectionErrorMessage(errorMessage)
            }
        } else {

            onGetArticles(getCurrentArticle()!!, pos)

            // The result is awaited at once, so this fetch finishes before the two user-story jobs
            // are started.
            val job1 = scope.async { ArticleFetcher.fetch() }
            articleDataFlow.value = job1.await()
            val job2 = scope.async { userDetails.let { fetchCurrentArticleDetails(it) } }  // 1st parallel call
            val job3 = scope.async { fetchCurrentArticleForUser(article, userDetails) }  // 2nd parallel call
            try {
                // awaitAll returns results in argument order, so index 0 is from job2 and index 1
                // from job3, and it fails if either job fails.
                val results = awaitAll(job2, job3)
                val userDefinedStories = results[0]?.getmArticlesList() ?: emptyList()
                val userDefinedRelatedStories = results[1]?.getmArticlesList() ?: emptyList()
                val mergedData = mergeStoryLists(
                    moreStoriesAPIList, relatedStoriesAPIList, userDefinedStories, userDefinedRelatedStories) as ArrayList<StoryListItem>
                moreStoriesList.value = mergedData
                // The listener is notified only after the merged list is published, and not when
                // either story fetch fails.
                iartListener.onLoadFinished()
            } catch (e: TimeoutCancellationException) {
                Log.e("Timeout Error", "Request timed out: ${e.message}")
                withContext(Dispatchers.Main) {
                    setRetryTimeoutErrorMessage(errorMessage)
                }
            } catch (e: Exception) {
                // Other failures are only logged, so moreStoriesList keeps its previous value and
                // no error message is set.
                Log.e("Error fetching stories", "Error: ${e.message}")
            }
        }
    }
}
