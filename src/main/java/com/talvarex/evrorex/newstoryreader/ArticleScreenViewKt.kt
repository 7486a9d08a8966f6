package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import analytics.Analytics
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.ArticleListener
import com.talvarex.evrorex.ArticlePagerAdapterNew2
import com.talvarex.evrorex.compose.components.ProgressLoader
import com.talvarex.evrorex.fragment.ArticleWebViewLayout
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.TranslatedArticleDetails
import com.talvarex.evrorex.utils.BuildFlags
import com.talvarex.evrorex.utils.CrashLogger
import com.talvarex.evrorex.utils.PreferenceStore
import com.talvarex.evrorex.utils.Stopwatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * These top-level values are shared by every ArticleScreenView on screen and survive
 * recomposition; nothing here keys them to a single article.
 */
private var currentArticle: GetArticle? = null
private var translatedArticle: TranslatedArticleDetails? = null
private var articleTitle = ""
private var articleUrl = ""
private var articleSubtitle = ""
private var coverPageNumber = ""
private var articleAuthor = ""
private var articleAuthorTwitterHandle = ""
private var isFirstLoad = true
private val roundedShape = RoundedCornerShape(16.dp)

@Composable
fun ArticleScreenView(
    uri: String, isOverlayVisibleValue: Boolean, article: Articles, ithumbListener: ArticleWebViewLayout.CoverListener, pos: Int,
    iartListener: ArticleListener, ittslistener: ArticleWebViewLayout.ArticleOpenListener, count: Int, articlePagerAdapterNew2: ArticlePagerAdapterNew2,
    shouldShowBottomSheet: Boolean, onContinueClick: (Articles, Boolean) -> Unit, onFreeArticle: (Boolean, Int) -> Unit,
    onFontDialogVisible: (Boolean) -> Unit, onStateChanged: (Boolean) -> Unit, onGetArticles: (GetArticle, Int) -> Unit,
    callbackCurrentArticle: (GetArticle, Int) -> Unit, langCode: String? = null
) {
    val showNoInternetView = remember { mutableStateOf(false) }
    val trigger = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val analytics = remember { Analytics(context).useTestKey() }
    val userDetails = remember { analytics.userDetails }
    val timer = Stopwatch()
    val preferenceStore = lazy { PreferenceStore.getInstance(context) }


    // Keyed on Unit, so the article is fetched once per entry into composition and reported
    // together with its pager position.
    LaunchedEffect(Unit) {
        println("Api call")
        callbackCurrentArticle.invoke(fetchArticle(article), pos)
    }

    DisposableEffect(Unit) {
        observeNetworkState(context, trigger, showNoInternetView, this)
    }

    // Keyed on both values, so the trigger is copied into showNoInternetView whenever either one
    // changes.
    LaunchedEffect(showNoInternetView.value, trigger.value) {
        showNoInternetView.value = trigger.value
    }

    // This runs on every recomposition, so the live connectivity check overrides whatever the
    // effects above last wrote.
    if (!isInternetAvailable()) {
        showNoInternetView.value = true
    } else {
        showNoInternetView.value = false
    }

    if (showNoInternetView.value) {
        NoInternetView()
    } else {
        val showFontSheet = remember { mutableStateOf(false) }
        val isProgressDialogVisible = remember { mutableStateOf(false) }
        val changedFontSize = remember { mutableStateOf(0) }
        val showProgress = remember { mutableStateOf(true) }
        val isTranslated = remember { mutableStateOf(false) }
        val showContinueDialog = remember { mutableStateOf(false) }
        val fontsLoaded = remember { mutableStateOf(false) }
        var modifiedUrl = remember { mutableStateOf("") }
        showFontSheet.value = isOverlayVisibleValue

        // Runs only when this branch is first composed, so onStateChanged(false) is sent at most
        // once, and only if the overlay was visible then.
        LaunchedEffect(Unit) {
            if (isOverlayVisibleValue) {
                onStateChanged.invoke(false)
            }
        }

        val activity = findActivity(context)
        // The cast throws ClassCastException if the host activity is not an ArticleActivity.
        val fontMap = (activity as ArticleActivity).fontMap
        FontPreloader(fontsLoaded, fontMap)

        // Translated articles load the schema variant, e.g. "/x/story.json" becomes baseUrl +
        // "/x/story_schema.json?v=2". article.url must be non-null here or `!!` throws.
        if (isTranslated.value) {
            // Schema variant of the article JSON
            val baseUrl = if (BuildFlags.useAlternateHost) "https://content-b.example"
            else "https://content-a.example"
            modifiedUrl.value = baseUrl + article.url!!.replace(".json", "_schema.json?v=2")
        } else {
            modifiedUrl.value = uri
        }
        val storyData = remember { mutableStateOf<List<StoryContent>>(emptyList()) }
        val errorMessage = remember { mutableStateOf<String?>(null) }
        val moreStoriesList = remember { mutableStateOf(ArrayList<Any>()) }
        val articleDataFlow = remember { MutableStateFlow<List<Any>>(emptyList()) }
        val moreStoriesAPIList = remember { mutableStateOf(emptyList<Any>()) }
        val relatedStoriesAPIList = remember { mutableStateOf(emptyList<Any>()) }
        val isUrlRetry = remember { mutableStateOf(false) }
        var tempLangCode = langCode
        // This captures the URL as of this recomposition, so a retry reloads that URL without a
        // language code.
        var tempModifiedUrl = modifiedUrl.value
        rememberScaffoldState()

        // On retry, load the plain URL without a language code
        LaunchedEffect(isUrlRetry.value) {
            if (isUrlRetry.value) {
                tempLangCode = null
                modifiedUrl.value = tempModifiedUrl
                // Clearing the flag lets a later retry trigger this effect again.
                isUrlRetry.value = false
            }
        }

        // The load runs again whenever the URL or the network trigger changes. Its job runs in its
        // own IO scope, so it is not tied to this effect's lifetime.
        LaunchedEffect(modifiedUrl.value, trigger.value) {
            CoroutineScope(Dispatchers.IO).launch {
                loadArticleData(
                    modifiedUrl, tempLangCode, article, langCode, onGetArticles, pos, articleDataFlow,
                    moreStoriesAPIList, relatedStoriesAPIList, moreStoriesList, iartListener, isUrlRetry,
                    showProgress, storyData, context, trigger, showNoInternetView, errorMessage, userDetails
                )
            }
        }

        val localContext = LocalContext.current
        val onAccessResult: (Boolean, Int) -> Unit = { show, position ->
            updateStates(isProgressDialogVisible, showContinueDialog, changedFontSize, onFreeArticle, isTranslated, show, position)
        }
        checkArticleAccess(article, localContext, shouldShowBottomSheet, changedFontSize, onAccessResult, count, analytics!!)
        // Content appears only once story data has arrived and the fonts have loaded; until then
        // only the loader can show.
        if (storyData.value.isNotEmpty() && fontsLoaded.value) {
            myAppContent(
                storyData.value,
                showFontSheet,
                { setStateAndNotify(showFontSheet, onFontDialogVisible, it) },
                moreStoriesList,
                articleDataFlow.collectAsState().value,
                iartListener,
                ittslistener,
                count,
                changedFontSize,
                isTranslated.value,
                { ignoreChange(it) },
                { handleArticleClick(onContinueClick, article, isProgressDialogVisible, showContinueDialog, it) },
                ithumbListener,
                moreStoriesAPIList,
                relatedStoriesAPIList,
                showContinueDialog,
                userDetails?.usrEmail ?: ""
            )
            // A failed cover load is only logged, so the article content stays on screen.
            try {
                if (currentArticle != null) {
                    val coverUrl = storyData.value.getOrNull(0)?.image?.url ?: ""
                    // An empty or non-numeric coverPageNumber falls back to 0; "12" gives 12.
                    val pageNumber = if (coverPageNumber.isNotEmpty()) coverPageNumber.toIntOrNull() ?: 0 else 0
                    ithumbListener.loadCover(currentArticle!!.coverImage, "", pos, pageNumber, coverUrl)
                }
            } catch (e: Exception) {
                CrashLogger.logException(e)
            }
        }
        ProgressLoader(showProgress.value)
        // The offline view can still show over the content if connectivity drops after this branch
        // was chosen.
        if (showNoInternetView.value) {
            NoInternetView()
        }
    }

    LaunchedEffect(Unit) {
        timer.start()
    }

    DisposableEffect(Unit) {
        createArticleEffect(article, analytics, userDetails, timer, preferenceStore, this)
    }
}
