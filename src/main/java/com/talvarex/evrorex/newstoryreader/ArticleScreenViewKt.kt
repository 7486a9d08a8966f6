/*
 * Renders a story article in Compose and holds process-wide values that the article's actions read
 * back later. ArticleScreen fetches the article's details, follows network changes, loads the
 * story data through ArticleLoader on IO, runs the paywall check in checkFreeArticle and, once
 * story data and fonts are ready, hands everything to MyAppContent. DynamicLayoutViewPhone walks
 * the story's component tree by role and draws text, images, galleries, figures and header fades
 * with the helpers below it. loadStoryDetails stores the magazine id, magazine name, issue id,
 * issue name and start page in top-level variables, and openReaderFromUrlClick later sends the ids
 * and start page to the magazine reader, so they always belong to whichever story was loaded last.
 * Small suspend helpers call the articles and maglists services and turn most failures into null.
 */
@file:JvmName("ArticleScreenViewKt")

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
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.ArticleViewCallback
import com.talvarex.evrorex.ArticlePagerAdapter
import com.talvarex.evrorex.compose.components.ProgressLoader
import com.talvarex.evrorex.fragment.ArticleWebViewLayout
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.TranslatedArticleDetails
import com.talvarex.evrorex.utils.BuildFlags
import com.talvarex.evrorex.utils.ErrorReporter
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.Stopwatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.talvarex.evrorex.R
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.TimeoutCancellationException
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.TextUnit
import androidx.core.text.HtmlCompat
import coil.compose.AsyncImage
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.utils.AnalyticsConfig
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import coil.request.ImageRequest
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.newstoryreader.StoryModel.CustomComponentStyle
import com.talvarex.evrorex.newstoryreader.StoryModel.ComponentLayout
import com.talvarex.evrorex.newstoryreader.StoryModel.Component
import com.talvarex.evrorex.newstoryreader.StoryModel.Component.ComponentStyle.StyleObject
import kotlinx.serialization.json.Json
import kotlin.Lazy
import kotlin.jvm.internal.Ref
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.ui.platform.LocalConfiguration
import com.talvarex.evrorex.newstoryreader.StoryModel.Component.Item
import android.text.TextUtils
import androidx.compose.ui.text.style.TextAlign
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.models.GetDetailedArticles
import com.talvarex.evrorex.utils.AppUtils
import app.story.ArticleElementsMapper
import app.story.StoryElement
import app.story.StoryListItem
import app.story.buildStoryList
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.graphics.Brush
import androidx.navigation.NavController
import app.story.IndexedAdItem
import androidx.compose.ui.layout.ContentScale
import androidx.navigation.NavHostController
import coil.request.CachePolicy
import app.database.MagazineDatabase

/**
 * Set only through applyArticleDetails and read by checkFreeArticle, checkArticleAccess,
 * mergeStoryLists and the cover load in ArticleScreen. It is a plain variable, not Compose state,
 * so writing it does not by itself recompose anything, and it keeps the last article applied from
 * any screen.
 */
private var currentArticle: GetArticle? = null

fun getCurrentArticle(): GetArticle? = currentArticle

/** Keeps the article details that the reader shows and acts on. */
fun applyArticleDetails(details: GetArticle?) {
    currentArticle = details
}

/**
 * Fetches the article's details (GetArticle) from its url on the articles host. A failed request
 * throws.
 */
suspend fun fetchArticle(article: Articles): GetArticle =
    withContext(Dispatchers.IO) {
        // A new ApiClientFactory is built on each call. The request runs on the IO dispatcher, and
        // its exception reaches the caller, which ArticleScreen only reports to ErrorReporter.
        ApiClientFactory().articlesService().getDetailedArticle(article.url)
    }

/** Keeps the translated details that replace the article's title, summary and content. */
fun applyTranslatedDetails(details: TranslatedArticleDetails?) {
    // Passing null clears the stored translation.
    translatedArticle = details
}

/**
 * Fetches the article's translated details. Translated files sit beside the original with the
 * language code before the extension, e.g. "/a/story.json" in "fr" is "/a/story_fr.json".
 */
suspend fun fetchArticleAsync(article: Articles, langCode: String): TranslatedArticleDetails =
    withContext(Dispatchers.IO) {
        // replace swaps every ".json" in the url, not only the one at the end, and a url without
        // ".json" is sent unchanged.
        ApiClientFactory().articlesService()
            .getTranslatedDetailedArticle(article.url.replace(".json", "_$langCode.json"))
    }

// The magazine and issue of the loaded article, read back by the "Read Magazine" actions.
private fun setScreenTitle(magazineId: String?) {
    // The magazine id goes into currentText, which getCurrentText returns and the reader intent
    // sends as magazine_id. Null becomes an empty string.
    currentText = magazineId ?: ""
}

private fun setScreenSubtitle(magazineName: String?) {
    // The magazine name goes into articleUrl, which getMagazineName returns.
    articleUrl = magazineName ?: ""
}

private fun setCurrentUrl(issueId: String?) {
    // The issue id goes into currentFontName, which getCurrentFontName returns and the reader
    // intent sends as issueId.
    currentFontName = issueId ?: ""
}

private fun setCurrentTitle(issueName: String?) {
    // The issue name goes into articleSubtitle.
    articleSubtitle = issueName ?: ""
}

private fun setCurrentSource(startPage: String?) {
    // The start page goes into content, which getContent returns and the reader intent sends as
    // pNo.
    content = startPage ?: ""
}
/**
 * Read when the cover is loaded: an empty or non-numeric value gives page 0.
 */
private var coverPageNumber = ""
private var articleAuthorTwitterHandle = ""
private val roundedShape = RoundedCornerShape(16.dp)

/**
 * One article page. The caller's uri is loaded unless isTranslated is set. pos identifies the page
 * to the callbacks. count reaches checkArticleAccess as the article status, where 1 skips both
 * entitlement checks, and shouldShowBottomSheet becomes its isFree flag.
 */
@Composable
fun ArticleScreen(
    uri: String, isOverlayVisibleValue: Boolean, article: Articles, ithumbListener: ArticleWebViewLayout.CoverListener, pos: Int,
    iartListener: ArticleViewCallback, ittslistener: ArticleWebViewLayout.ArticleOpenListener, count: Int, articlePagerAdapter: ArticlePagerAdapter,
    shouldShowBottomSheet: Boolean, onContinueClick: (Boolean, String) -> Unit, onFreeArticle: (Boolean, Int) -> Unit,
    onFontDialogVisible: (Boolean) -> Unit, onStateChanged: (Boolean) -> Unit, onGetArticles: (GetArticle, Int) -> Unit,
    callbackCurrentArticle: (GetArticle, Int) -> Unit, langCode: String? = null
) {
    val showNoInternetView = remember { mutableStateOf(false) }
    val trigger = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // The database is opened once for the life of this composition, and userDetails is read from
    // it once too, so a later change to the stored user is not seen until the screen is composed
    // anew.
    val analytics = remember { MagazineDatabase(context).openDatabase() }
    val userDetails = remember { analytics.getUserDetails() }
    // A new Stopwatch is made on each recomposition, but the two Unit-keyed effects at the end
    // capture the instance from the first composition, so the start call and the stats logger
    // share one stopwatch.
    val timer = Stopwatch()
    // lazy defers UserPrefs.getInstance until the value is first read.
    val preferenceStore = lazy { UserPrefs.getInstance(context) }


    // Runs once per entry into composition. The details go to callbackCurrentArticle with pos. A
    // failed fetch is only reported to ErrorReporter, and the screen carries on without it.
    LaunchedEffect(Unit) {
        println("Api call")
        try {
            callbackCurrentArticle.invoke(fetchArticle(article), pos)
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }

    // Keeps the network callback registered while this screen is composed; the returned result
    // unregisters it on dispose.
    DisposableEffect(Unit) {
        observeNetworkState(context, trigger, showNoInternetView, this)
    }

    // Keyed on both values, so it restarts when either changes and copies the offline flag from
    // trigger into showNoInternetView.
    LaunchedEffect(showNoInternetView.value, trigger.value) {
        showNoInternetView.value = trigger.value
    }

    // This check runs on every recomposition and overwrites what the effects set, so the branch
    // below follows AppUtils.isNetworkAvailable at the moment of drawing.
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
        // Reassigned on every recomposition, so the font sheet follows the caller's overlay flag
        // and a local change holds only until the next pass.
        showFontSheet.value = isOverlayVisibleValue

        // The key never changes, so only the overlay flag of the first composition is seen here.
        LaunchedEffect(Unit) {
            if (isOverlayVisibleValue) {
                onStateChanged.invoke(false)
            }
        }

        // findActivity throws when the context has no Activity beneath it, and the cast throws
        // when that Activity is not an ArticleActivity.
        val activity = context.findActivity()
        val fontMap = (activity as ArticleActivity).fontMap
        // FontPreloader receives fontsLoaded, and the content below is drawn only once that state
        // is true.
        LaunchedEffect(Unit) { FontPreloader(fontMap, fontsLoaded).preload() }

        // With isTranslated set, an article url "/a/story.json" becomes the chosen host followed
        // by "/a/story_schema.json?v=2", and article.url!! throws for a null url. Writing
        // modifiedUrl here changes the key of the load effect below and so restarts it.
        if (isTranslated.value) {
            // Schema variant of the article JSON
            val baseUrl = if (BuildFlags.useAlternateHost) "https://content-b.example"
            else "https://content-a.example"
            modifiedUrl.value = baseUrl + article.url!!.replace(".json", "_schema.json?v=2")
        } else {
            modifiedUrl.value = uri
        }
        val storyData = remember { mutableStateOf<List<StoryModel>>(emptyList()) }
        val errorMessage = remember { mutableStateOf("") }
        val moreStoriesList = remember { mutableStateOf<ArrayList<StoryListItem>?>(ArrayList()) }
        val articleDataFlow = remember { MutableStateFlow<List<Any>>(emptyList()) }
        val moreStoriesAPIList = remember { mutableStateOf(emptyList<Articles>()) }
        val relatedStoriesAPIList = remember { mutableStateOf(emptyList<Articles>()) }
        // Passed to ArticleLoader; setting it true runs the retry effect below.
        val isUrlRetry = remember { mutableStateOf(false) }
        // Plain locals captured at this composition: tempModifiedUrl is the URL a retry falls back
        // to, and tempLangCode starts as the caller's langCode.
        var tempLangCode = langCode
        var tempModifiedUrl = modifiedUrl.value
        rememberScaffoldState()

        // On retry, load the plain URL without a language code
        LaunchedEffect(isUrlRetry.value) {
            // Clearing isUrlRetry at the end lets a later retry set it true again and restart this
            // effect. Writing the same URL that modifiedUrl already holds does not notify, so the
            // load effect restarts only when the restored URL differs.
            if (isUrlRetry.value) {
                tempLangCode = null
                modifiedUrl.value = tempModifiedUrl
                isUrlRetry.value = false
            }
        }

        // The load runs again whenever the URL or the network trigger changes. Its work runs on IO
        // within this effect, so a key change or leaving the screen cancels it.
        LaunchedEffect(modifiedUrl.value, trigger.value) {
            // ObjectRef gives ArticleLoader one holder for the URL state and one for the language
            // code, which it can read and replace. tempLangCodeRef takes the code as it stands
            // when this effect starts.
            val modifiedUrlRef = Ref.ObjectRef<MutableState<String>>().apply { element = modifiedUrl }
            val tempLangCodeRef = Ref.ObjectRef<String?>().apply { element = tempLangCode }
            withContext(Dispatchers.IO) {
                // ArticleLoader is built with the screen's state holders and then invoked with the
                // IO coroutine scope. It is handed storyData, the story lists, showProgress and
                // the offline flags that the composables below read. userDetails!! throws when the
                // database holds no user details.
                ArticleLoader(
                    modifiedUrlRef, tempLangCodeRef, article, langCode, onGetArticles, pos, articleDataFlow,
                    moreStoriesAPIList, relatedStoriesAPIList, moreStoriesList, iartListener, isUrlRetry,
                    showProgress, storyData, context, trigger, showNoInternetView, errorMessage, userDetails!!
                )(this)
            }
        }

        val localContext = LocalContext.current
        // Access results arrive as (show, position), where position is the count from
        // AppUtils.getArticleCount. updateStates stores that count in changedFontSize, passes both
        // values to onFreeArticle and copies show into isTranslated, which switches modifiedUrl
        // above to the schema URL.
        val onAccessResult: (Boolean, Int) -> Unit = { show, position ->
            updateStates(isProgressDialogVisible, showContinueDialog, changedFontSize, onFreeArticle, isTranslated, show, position)
        }
        // Called on every composition, but the check itself runs in a keyed effect.
        // changedFontSize is given as the free-article count state, and analytics!! throws if the
        // database did not open.
        checkArticleAccess(article, localContext, shouldShowBottomSheet, changedFontSize, onAccessResult, count, analytics!!)
        // Both conditions are needed: story data without loaded fonts keeps only the progress
        // loader on screen.
        if (storyData.value.isNotEmpty() && fontsLoaded.value) {
            MyAppContent(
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
            try {
                // Runs on every recomposition that shows content, so loadCover can be called many
                // times for one page. The cover URL is the first story model's imageUrl, or empty
                // when it has none.
                if (currentArticle != null) {
                    val coverUrl = storyData.value.getOrNull(0)?.imageUrl ?: ""
                    // For example "12" gives page 12, while "" or "p12" gives 0.
                    val pageNumber = if (coverPageNumber.isNotEmpty()) coverPageNumber.toIntOrNull() ?: 0 else 0
                    ithumbListener.loadCover(currentArticle!!.coverImage, "", pos, pageNumber, coverUrl)
                }
            } catch (e: Exception) {
                ErrorReporter.logException(e)
            }
        }
        // Drawn whether or not content is ready; showProgress starts true and is passed to
        // ArticleLoader.
        ProgressLoader(showProgress.value)
        if (showNoInternetView.value) {
            NoInternetView()
        }
    }

    // Unit key: the stopwatch from the first composition is started once.
    LaunchedEffect(Unit) {
        timer.start()
    }

    // Also keyed on Unit, so it receives the same first-composition stopwatch as the start above;
    // its result's dispose runs when the screen leaves composition.
    DisposableEffect(Unit) {
        createArticleEffect(article, analytics, userDetails, timer, preferenceStore)
    }
}

/**
 * Throws ClassCastException when the state's value is not a Number; an Int 3 gives 3.0f.
 */
private fun unboxFloatState(state: State<*>): Float {
    return (state.value as Number).toFloat()
}


/**
 * Replaces a fixed set of named, decimal and hex entities with their characters by plain substring
 * replacement, one table entry after another. Entities not in the table, such as "&copy;" or
 * "&#169;", are left as they are.
 */
fun decodeHtmlEntities(s: String): String {
    val entities = mapOf(
        "&quot;" to "\"", "&#34;" to "\"", "&#x22;" to "\"",
        "&lt;" to "<", "&#60;" to "<", "&#x3C;" to "<", "&gt;" to ">", "&#62;" to ">", "&#x3E;" to ">",

        "&OElig;" to "Œ", "&#338;" to "Œ", "&#x152;" to "Œ", // Capital OE Ligature
        "&oelig;" to "œ", "&#339;" to "œ", "&#x153;" to "œ", // Small oe Ligature
        "&Scaron;" to "Š", "&#352;" to "Š", "&#x160;" to "Š", // Capital S with caron
        "&scaron;" to "š", "&#353;" to "š", "&#x161;" to "š", // Small s with caron
        "&Yuml;" to "Ÿ", "&#376;" to "Ÿ", "&#x178;" to "Ÿ", // Capital Y with diaeresis
        "&circ;" to "ˆ", "&#710;" to "ˆ", "&#x2C6;" to "ˆ", // Modifier Letter Circumflex Accent
        "&tilde;" to "˜", "&#732;" to "˜", "&#x2DC;" to "˜", // Small Tilde
        "&ensp;" to "\u2002", "&#8194;" to "\u2002", "&#x2002;" to "\u2002", // En Space
        "&emsp;" to "\u2003", "&#8195;" to "\u2003", "&#x2003;" to "\u2003", // Em Space
        "&thinsp;" to "\u2009", "&#8201;" to "\u2009", "&#x2009;" to "\u2009", // Thin Space
        "&zwnj;" to "\u200C", "&#8204;" to "\u200C", "&#x200C;" to "\u200C", // Zero Width Non-Joiner
        "&zwj;" to "\u200D", "&#8205;" to "\u200D", "&#x200D;" to "\u200D", // Zero Width Joiner
        "&lrm;" to "\u200E", "&#8206;" to "\u200E", "&#x200E;" to "\u200E", // Left-To-Right Mark
        "&rlm;" to "\u200F", "&#8207;" to "\u200F", "&#x200F;" to "\u200F", // Right-To-Left Mark
        "&ndash;" to "–", "&#8211;" to "–", "&#x2013;" to "–", // En Dash
        "&mdash;" to "—", "&#8212;" to "—", "&#x2014;" to "—", // Em Dash
        "&lsquo;" to "‘", "&#8216;" to "‘", "&#x2018;" to "‘",
        "&rsquo;" to "’", "&#39;" to "'", "&#8217;" to "’", "&#x2019;" to "’",
        "&sbquo;" to "‚", "&#6441;" to "°", "&#8218;" to "‚", "&#x201A;" to "‚",
        "&ldquo;" to "“", "&#8220;" to "“", "&#x201C;" to "“",
        "&rdquo;" to "”", "&#8221;" to "”", "&#x201D;" to "”",
        "&bdquo;" to "„", "&#8222;" to "„", "&#x201E;" to "„",
        "&dagger;" to "†", "&#8224;" to "†", "&#x2020;" to "†", // Dagger
        "&Dagger;" to "‡", "&#8225;" to "‡", "&#x2021;" to "‡", // Double Dagger
        "&permil;" to "‰", "&#8240;" to "‰", "&#x2030;" to "‰", // Per Mille Sign
        "&lsaquo;" to "‹", "&#8249;" to "‹", "&#x2039;" to "‹", // Single Left-Pointing Angle Quotation Mark
        "&rsaquo;" to "›", "&#8250;" to "›", "&#x203A;" to "›", // Single Right-Pointing Angle Quotation Mark
        "&euro;" to "€", "&#8364;" to "€", "&#x20AC;" to "€", // Euro Sign
        "&amp;" to "&", "&#38;" to "&", "&#x26;" to "&"
    )

    // mapOf keeps insertion order, so the ampersand entries, placed last, run after all others:
    // "&amp;lt;" turns into "&lt;" and is not decoded further into "<". With them first, such text
    // would be decoded twice.
    var result = s
    entities.forEach { (entity, char) ->
        result = result.replace(entity, char)
    }
    return result
}

/**
 * Listens for local broadcasts with the action "networkReceiver" and copies their "isConnected"
 * extra into both states. A null intent or a missing extra counts as connected.
 */
private fun DisposableEffectScope.registerNetworkReceiver(
    context: Context,
    isInternetConnectedLocal: MutableState<Boolean>,
    isInternetConnected: MutableState<Boolean>
): DisposableEffectResult {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val isConnected = intent?.getBooleanExtra("isConnected", true) ?: true
            isInternetConnectedLocal.value = isConnected
            isInternetConnected.value = isConnected
        }
    }
    LocalBroadcastManager.getInstance(context)
        .registerReceiver(receiver, IntentFilter("networkReceiver"))

    // The result unregisters the same receiver instance when the effect leaves composition, so the
    // receiver lives exactly as long as the effect.
    return object : DisposableEffectResult {
        override fun dispose() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        }
    }
}



/**
 * Blocking GET that returns the body, or null on a status other than 200, an empty body or any
 * exception; a 404 returns null after closing the error stream. It has to run off the main thread,
 * since Android throws when network I/O starts there. showProgress(false) also runs in finally, so
 * on success it is called twice.
 */
fun fetchUrlText(
    urlString: String,
    showProgress: (Boolean) -> Unit
): String? {
    var connection: HttpURLConnection? = null
    try {
        showProgress(true)
        val url = URL(urlString)
        connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        val responseCode = connection.responseCode
        if (responseCode == HttpURLConnection.HTTP_OK) { // success
            val response = connection.inputStream.bufferedReader()
                .use { it.readText() }
            showProgress(false)
            return if (response.isNotEmpty()) {
                response
            } else {
                println("Error: Responsesss is null or empty")
                null
            }
        } else {
            println("Error: Failed to fetch datassss. Response Code: $responseCode")
            connection.errorStream?.close()
            return null
        }
    } catch (e: TimeoutCancellationException) {
        val errorMessage = "Request timed out: ${e.message}"
        Log.e("Timeout Error", errorMessage)
        return null
    } catch (e: Exception) {
        println("Exceptionsssss")
        return null
    } finally {
        showProgress(false)
        connection?.disconnect()
    }
}

private fun unboxBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}

@Composable
fun NoInternetView(
    message: String = "Please Check Your Internet Connection",
    bgColor: Color? = null
) {
    // bgColor replaces only the background; the text colour still follows the system theme, so a
    // dark bgColor in the light theme gets black text.
    val isDarkTheme = isSystemInDarkTheme()
    val backgroundColor = bgColor ?: if (isDarkTheme) Color.Black else Color.White
    val textColor = if (isDarkTheme) Color.White else Color.Black

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Text(text = message, color = textColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Unwraps ContextWrapper layers until it meets an Activity: a ContextThemeWrapper around an
 * Activity yields that Activity, while the application context has no Activity beneath it and
 * throws.
 */
fun Context.findActivity(): Activity {
    var ctx = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    throw IllegalStateException("Permissions should be called in the context of an Activity")
}

private fun unboxBooleanFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}




fun setState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}


@Composable
fun ScannableText() {
    val context = LocalContext.current
    // Launcher to handle startActivityForResult

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result: ActivityResult ->  handleActivityResult2(result) }
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val prefixText = "Already a subscriber? "
        val linkText = "Sign in"

        val annotatedString = buildAnnotatedString {
            append(prefixText)

            withStyle(
                style = SpanStyle(
                    color = colorResource(id = R.color.linkColorNew), // link color

                    fontFamily = FontFamily(Font(R.font.hindsemibold))
                )
            ) {
                // The LOGIN annotation covers exactly the "Sign in" characters;
                // launchLoginIfNeeded looks for this tag at the tapped offset, so taps on the
                // prefix do nothing.
                pushStringAnnotation(tag = "LOGIN", annotation = "login")
                append(linkText)
                pop()
            }
        }

        ClickableText(
            text = annotatedString,
            style = TextStyle(
                color = colorResource(id = R.color.background_text_color),
                fontSize = 16.sp,
                fontFamily = FontFamily(Font(R.font.hindregular))
            ),
            onClick = { offset ->
                launchLoginIfNeeded(annotatedString, context, launcher, offset)
            }
        )
    }
}
/**
 * With a theme style, the colour is the text colour of the dark or light background entry; a
 * missing entry gives Transparent, and an entry without a text colour throws through !!. Without a
 * theme style, the hex backgroundColor, or black when it is null, is used and passed through
 * invertColor in dark mode.
 */
@Composable
fun getAdaptedColors(
    backgroundColor: String?,
    isDarkMode: Boolean,
    themeStyle: StoryModel.CustomComponentStyle.ComponentThemeStyle?
): Color {
    return if (themeStyle != null) {
        val color = if (isDarkMode) {
            themeStyle.getDarkBackGroundColor()?.let { colorFromHex(it.getTextColor()!!) }
        } else {
            themeStyle.getLightBackGroundColor()?.let { colorFromHex(it.getTextColor()!!) }
        }
        color ?: Color.Transparent
    } else {
        val color = backgroundColor?.let { colorFromHex(it) }
        val baseColor = color ?: Color.Black
        if (isDarkMode) invertColor(baseColor) else baseColor
    }
}


/**
 * Returns articleCache, a shared 16 dp rounded-corner shape.
 */
fun getArticleCache() = articleCache

private val articleCache = RoundedCornerShape(16.dp)

/**
 * Draws the component's text, stripped of HTML, flowing around a card that holds the style's
 * image. The text size uses the font scale saved in UserPrefs through getNewFontSize.
 */
@Composable
fun SmallImgLayout(
    style: StoryModel.Component.ComponentStyle.StyleObject,
    gridSpec: StoryModel.ComponentLayout?, compStyle: StoryModel.CustomComponentStyle?, component: StoryModel.Component,
    fontScale: Double,

    ) {
    val imageUrl = style.fillStyle.url
    // A component with no text throws here.
    val html = component.text!!
    val plainText = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
    val mContext = LocalContext.current
    val newFontScale = UserPrefs.getInstance(mContext).getNewFontSize()
    LaunchedEffect(newFontScale) {
        Log.d("@@@", "TextLayoutView:fontscale $newFontScale")
    }
    val isDarkTheme = isSystemInDarkTheme()
    val shape = RoundedCornerShape(16.dp)
    rememberUpdatedState(ArticleFonts.getFont(compStyle?.fontName ?: ""))
    val textStyle = createTextStyle(compStyle, newFontScale, isDarkTheme)
    // Only the exact string "left" puts the image at the top start; any other value, or none, puts
    // it at the top end.
    val left = style.fillStyle.imagePosition?.equals("left")
    // Read-only delegates, so the card stays 50 dp square.
    val imageHeight by remember { mutableIntStateOf(50) }
    val imageWidth by remember { mutableIntStateOf(50) }


    Column {
        TextFlowLayout(
            AnnotatedString(plainText),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 10.dp,
                    top = (gridSpec?.margin?.top ?: 10).dp,
                    bottom = (gridSpec?.margin?.bottom ?: 10).dp
                ),
            alignment = if (left == true) TextFlowAlignment.TopStart else TextFlowAlignment.TopEnd,
            style = textStyle,
        ) {
            Card(
                modifier = Modifier
                    .width(imageWidth.dp)
                    .height(imageHeight.dp)
                    .padding(end = 10.dp, bottom = 5.dp),
                shape = shape,
                elevation = 2.dp,
            ) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }


}

/**
 * Null both for a missing key and for a key mapped to null.
 */
fun getComponentLayout(componentLayouts: Map<String, StoryModel.ComponentLayout?>, key: String): StoryModel.ComponentLayout? {
    return componentLayouts[key]
}

/**
 * Scales a base size per level: level 2 at scale 1.5 gives 75 sp, and an unknown or null level
 * uses 30. A scale of zero or below makes the product non-positive and falls back to 10 sp.
 */
fun getTitleFontSize(level: Int?, scale: Float): TextUnit {
    val minSize = 10.0f
    val size = when (level) {
        1 -> scale * 35.0f
        2 -> scale * 50.0f
        3 -> scale * 74.6f
        else -> scale * 30.0f
    }
    return (if (size > 0.0f) size else minSize).sp
}


/**
 * The state is written before the callback runs, so the callback already sees the new value.
 */
private fun setStateAndNotify(state: MutableState<Boolean>, function: (Boolean) -> Unit, value: Boolean) {
    state.value = value
    function(value)
}

private fun getBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setVisibleState(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

fun getIntState(state: MutableIntState): Int {
    return state.intValue
}

fun setIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setExpandedState(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}

/**
 * In ArticleScreen the states are the progress dialog flag, the continue dialog flag,
 * changedFontSize and isTranslated. A position over 10 hides both dialogs first, and a true value
 * then shows the continue dialog again, so value true with position 12 leaves it shown. The
 * position is stored, handed to the callback with the value, and the value is finally copied into
 * changed.
 */
private fun updateStates(
    state: MutableState<Boolean>,
    flag: MutableState<Boolean>,
    index: MutableState<Int>,
    function: (Boolean, Int) -> Unit,
    changed: MutableState<Boolean>,
    value: Boolean,
    position: Int
) {
    if (position > 10) {
        state.value = false
        flag.value = false
    }
    if (value) {
        flag.value = true
    }
    index.value = position
    function(value, position)
    changed.value = value
}

private fun ignoreChange(value: Boolean) {

}
/**
 * Returns content, the start page stored by loadStoryDetails.
 */
fun getContent() = content

private fun handleActivityResult2(result: ActivityResult) {
    result.resultCode
}

private fun launchLoginIfNeeded(
    annotatedString: AnnotatedString,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    offset: Int
) {
    // Only the LOGIN annotation at the tapped offset is read, and its payload must be "login" for
    // the login screen to open.
    val annotation = annotatedString.getStringAnnotations("LOGIN", offset, offset).firstOrNull()
    if (annotation?.item == "login") {
        val intent = Intent(context, LoginNewActivity::class.java)
        launcher.launch(intent)
    }
}

/**
 * HTTP and other failures are both printed and turned into null, so callers cannot tell a failure
 * from an empty answer.
 */
private suspend fun fetchDetailedArticle(articles: Articles): GetArticle? {
    val apiServices = ApiClientFactory().articlesService()
    return withContext(Dispatchers.IO) {
        try {
            apiServices.getDetailedArticle(articles.url)
        } catch (ex: HttpException) {
            println("@@@@" + ex.message)
            null
        } catch (ex: Exception) {
            println("@@@@" + ex.message)
            null
        }
    }
}

private suspend fun fetchTranslatedArticle(articles: Articles, userCC: String): TranslatedArticleDetails? {
    val apiServices = ApiClientFactory().articlesService()
    return withContext(Dispatchers.IO) {
        try {
            val baseUrl =
                if (AnalyticsConfig.useTestKey) {
                    "https://articles.staging.example"
                } else {
                    "https://articles.example"
                }
            // The base chosen by AnalyticsConfig.useTestKey is removed and so is "_schema": base +
            // "/a/story_schema_fr.json" becomes "/a/story_fr.json". A translatedUrl on another
            // host keeps its host. A null response becomes an exception and then null like any
            // other failure.
            val url = articles.translatedUrl.replace(baseUrl, "").replace("_schema", "")
            apiServices.getTranslatedDetailedArticle(url) ?: throw NullPointerException("Response is null")
        } catch (ex: HttpException) {
            println("@@@@ HTTP Exception: ${ex.message}")
            null
        } catch (ex: Exception) {
            println("@@@@ Exception: ${ex.message}")
            null
        }
    }
}
private  var article : GetArticle?=null;
private  var translatedArticleDetails : TranslatedArticleDetails?=null
/**
 * Holds the magazine id written by setScreenTitle; openReaderFromUrlClick sends it as magazine_id.
 */
private var currentText = ""
/**
 * Holds the issue id written by setCurrentUrl; openReaderFromUrlClick sends it as issueId.
 */
private var currentFontName = ""
private fun handleArticleClick(
    function: (Boolean, String) -> Unit,
    articles: Articles,
    flagState: MutableState<Boolean>,
    clickedState: MutableState<Boolean>,
    flag: Boolean
) {
    // The caller hears (true, artid) first; then the flag state takes the tapped value and the
    // clicked state is always set true.
    function(true, articles.artid)
    flagState.value = flag
    clickedState.value = true
}
private fun readIntState(state: MutableIntState): Int {
    return state.intValue
}
/**
 * Returns the bounding-box height of "A" in pixels at the given size. A family name that
 * Typeface.create does not know falls back to the default typeface.
 */
fun measureFontHeight(fontName: String, textSize: Float): Float {
    val p = Paint().apply {
        this.textSize = textSize
        typeface = Typeface.create(fontName, Typeface.NORMAL)
    }

    val bounds = Rect()
    p.getTextBounds("A", 0, 1, bounds)
    val height = bounds.height().toFloat()
    println("Font height: $height")
    return height
}

/**
 * details!! throws when no user details are stored. The ReadStatsLogger built here is the effect's
 * result, so its dispose runs when ArticleScreen leaves composition.
 */
private fun DisposableEffectScope.createArticleEffect(articles: Articles, db: MagazineDatabase, details: UserDetails?, stopwatch: Stopwatch, lazy: Lazy<UserPrefs>): DisposableEffectResult =
    ReadStatsLogger(articles, db, details!!, stopwatch, lazy)
private fun setIntState2(state: MutableIntState, value: Int) {
    state.intValue = value
}
fun getCurrentFontName(): String{
    return currentFontName
}
/**
 * Same arguments in the same order as SmallImgLayout, with a non-null layout and style.
 */
@Composable
private fun renderSection(
    styleObject: StyleObject,
    gridSpec: ComponentLayout,
    customStyle: CustomComponentStyle,
    component: Component,
    scale: Double
) = SmallImgLayout(styleObject, gridSpec, customStyle, component, scale)
/**
 * Returns the shared Json instance kept in defaultValue.
 */
fun getDefaultValue(): Json {
    return defaultValue;
}
private fun getPreferences(context: Context) =
    UserPrefs.getInstance(context)
/**
 * Draws one text component in one of two ways. With a drop cap style, the HTML is reduced to plain
 * text and its first characters are drawn large beside the rest. Without one, text in "html"
 * format keeps its parsed spans, other text is entity-decoded, and taps open the magazine reader
 * when they land on a URL annotation.
 */
@Composable
fun drawTextLayout(component: Component, customStyle: CustomComponentStyle?, gridSpec: ComponentLayout?, flag: Boolean, fontScale: Float) {
    val context = LocalContext.current
    LaunchedEffect(fontScale) {
        Log.d("@@@", "TextLayoutView:font scale $fontScale")
    }
    val isDarkTheme = isSystemInDarkTheme()
    // The drop cap spans numberOfLines lines of text, so 3 lines at scale 1 give 60 sp.
    val textSize = getTextSize(
        customStyle?.getDropCapStyle()?.numberOfLines,
        fontScale
    )

    val dropCapSpan = customStyle?.getDropCapStyle()?.let { dropCapStyle ->
        val fontFamilyState = rememberUpdatedState(
            newValue = ArticleFonts.getFont(dropCapStyle.fontName ?: "")
                ?: FontFamily.Default
        )
        measureFontHeight(dropCapStyle.fontName ?: "", textSize.value)
        TextStyle(
            color = getAdaptedColor(dropCapStyle.textColor, isDarkTheme),
            fontSize = textSize,
            fontFamily = getFontFamily(fontFamilyState)
        )
    }
    val defaultTextSpan = createTextStyle(customStyle, fontScale, isDarkTheme)
    // The text holds the component's HTML or plain text, and a null text throws here.
    val componentText = component.text!!
    Log.d("@@@", "TextLayoutView:value " + component.text)
    if (dropCapSpan != null) {
        // Plain text drops links and styling, so this path has no tappable parts. With 1
        // character, "<p>Once</p>" splits into "O" and the rest starting "nce".
        val firstChar =
            HtmlCompat.fromHtml(componentText, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
        val characterCount = customStyle?.getDropCapStyle()?.numberOfCharacters ?: 1
        val dropCapText = firstChar.take(characterCount)
        val remainingText = firstChar.drop(characterCount)
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            // The first characters are drawn as the drop cap next to the rest of the text
            DropCapText(
                text = remainingText,
                modifier = Modifier
                    .padding(
                        start=0.dp,
                        end=0.dp,
                        top=gridSpec?.margin?.top?.toFloat()?.dp ?: 5.dp,
                        bottom = gridSpec?.margin?.bottom?.dp ?: 5.dp
                    ),
                style = defaultTextSpan
            ) {
                // The drop cap holds the configured number of leading characters.
                Text(
                    text = dropCapText,
                    modifier = Modifier
                        .padding(end = 10.dp),
                    style = dropCapSpan
                )
            }
        }

    } else {
        // Taps are looked up in the annotations of the parsed HTML in both cases, so parseHtml
        // runs even for plain text.
        val htmlText = parseHtml(componentText)
        val plainText = if (component.format == "html") htmlText else AnnotatedString(decodeHtmlEntities(componentText))
        ClickableText(
            text = plainText,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = (gridSpec?.margin?.top ?: 0).toFloat().dp,
                    bottom = (gridSpec?.margin?.bottom ?: 0).toFloat().dp
                ),
            style = defaultTextSpan,
            onClick = remember(htmlText, context) { { offset: Int ->
                openReaderFromUrlClick(htmlText, context, offset)
            }}
        )
    }
}
// Walks down the nested components until one without children or with the "header" layout is reached
fun findHeaderComponent(childCount: Int, index: Int, component: Component): Component {
    // Example: a root with children A and B, called with index 0, picks A (0 % 2) but descends
    // into B with index 1; inside B that index is reduced modulo B's own child count. Each call
    // goes one level down, so the walk ends at a leaf or at a component whose layout is the
    // "header" key.
    val components: List<Component>? = component.components
    return if (!components.isNullOrEmpty()) {
        if (component.layout != Component.Layouts.LayoutKey("header")) {
            // The index passed on is reused inside the chosen child's own list; where that list
            // is shorter, the index wraps round within it, as nextIndex does below.
            val current = index % components.size
            val arrayList: List<Component>? = components[current].components
            val size: Int = arrayList?.size ?: 0
            val nextIndex = current + 1
            // At the end of the list the walk restarts from the first child with index 0, so a
            // single child is entered at once with index 0.
            if (nextIndex == components.size) findHeaderComponent(size, 0, components[0])
            else findHeaderComponent(
                size,
                nextIndex,
                components[nextIndex]
            )
        } else component
    }else component
}
private fun getPreferencesValue(lazy: Lazy<UserPrefs>) =
    lazy.value
private fun getFontFamily(state: State<FontFamily>) =
    state.value
/**
 * Returns the stored magazine id.
 */
fun getCurrentText(): String{
    return currentText;
}
// Hides the image, which starts its fade-out, and then hands the back action on.
private fun dismissAndInvoke(onBack: () -> Unit, visible: MutableState<Boolean>) {
    visible.value = false
    onBack()
}

/**
 * Full-screen black view whose image fades in over 300 ms. A tap anywhere hides it and calls
 * onBack in the same click, so onBack runs before the 300 ms fade-out ends.
 */
@Composable
fun drawDetailedImage(imageUrl: String, onBack: () -> Unit) {
    var visible = remember { mutableStateOf(true) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(onClick = remember(onBack) { { dismissAndInvoke(onBack, visible) } }),
        contentAlignment = Alignment.Center
    ) {
        AnimatedVisibility(
            visible = visible.value,
            enter = fadeIn(animationSpec = tween(300)),
            exit = fadeOut(animationSpec = tween(300))
        ) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(imageUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize() )
        }
    }
}

/**
 * Opens the magazine reader at the stored page when the tapped position carries a "URL" annotation.
 */
private fun openReaderFromUrlClick(
    elements: AnnotatedString,
    context: Context,
    index: Int
) {
    // Only the first annotation at the tapped offset is checked, whatever its tag, so a tap on
    // other annotated text returns without action.
    val action = elements.getStringAnnotations(index, index).firstOrNull() ?: return
    if (action.tag == "URL") {
        val map = HashMap<String, String>()
        map["OS"] = "Android"
        map["Action"] = "SRP - Read Magazine - Button Click"
        map["Page"] = "Stories Reader Page"
        map["Type"] = "Magazine Reader Page"
        // The engagement event is sent and stopSpeechService is called before the reader opens.
        AppUtils.trackEngagement(context, map)
        stopSpeechService(context)

        // The extras are the process-wide values that loadStoryDetails stored, so they come from
        // whichever story was loaded last.
        val intent = Intent(context, IssueActivityNew::class.java)
        intent.putExtra("magazine_id", currentText)
        intent.putExtra("issueId", currentFontName)
        intent.putExtra("pNo", content)
        context.startActivity(intent)
    }
}

/**
 * Returns articleUrl, which setScreenSubtitle fills with the magazine name.
 */
fun getMagazineName(): String {
    return articleUrl
}

/**
 * Without a custom style the result is a plain TextStyle(). The font size is base size times
 * scale, so 16 at scale 1.25 gives 20 sp, and a missing size gives 10 times the scale.
 */
@Composable
fun createTextStyle(
    customStyle: StoryModel.CustomComponentStyle?,
    fontScale: Float,
    isDarkMode: Boolean
): TextStyle {
    if (customStyle != null) {
        val fontFamily = ArticleFonts.getFont(customStyle.fontName ?: "")
        // When ArticleFonts returns no family for the name, FontFamily.Default is used.
        val currentFontFamily = rememberUpdatedState(fontFamily ?: FontFamily.Default)

        val baseFontSize = customStyle.fontSize
        val fontSize = if (baseFontSize != null && baseFontSize * fontScale > 0f) {
            (baseFontSize * fontScale)
        } else {
            10f * fontScale
        }

        val textColor = getAdaptedColors(
            customStyle.textColor,
            isDarkMode,
            customStyle.getComponentThemeStyle()
        )

        // "left" and "right" are fixed sides, while "start" follows the layout direction; any
        // other value, such as "justify", falls back to start.
        val textAlignList = when (customStyle.textAlignment ?: "start") {
            "left" -> TextAlign.Left
            "center" -> TextAlign.Center
            "right" -> TextAlign.Right
            "start" -> TextAlign.Start
            else -> TextAlign.Start
        }

        // A set line height is multiplied by the scale, with 20 sp when the product is zero or
        // below; no line height at all gives 10 sp.
        val lineHeightSp = if (customStyle.lineHeight != null) {
            val lh = customStyle.lineHeight * fontScale
            if (lh > 0f) lh else 20f
        } else {
            10f
        }

        return TextStyle(
            color = textColor,
            fontSize = fontSize.sp, // ✅ Convert Float → sp
            fontFamily = getFontFromState(currentFontFamily),
            textAlign = textAlignList,
            lineHeight = lineHeightSp.sp
        )
    }

    // ✅ Fallback default style
    return TextStyle()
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
    // A missing age rating throws inside the try, so it also ends as null, as do a failed request
    // and a null body.
    val api = ApiClientFactory().maglistsV1Service()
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
suspend fun fetchRelatedArticles(
    story: Articles,
    currentArticle: GetArticle,
    userDetails: UserDetails
): GetDetailedArticles? {
    // An HTTP error, any other failure and a missing age rating all end as null; unlike
    // fetchArticleDetails, a null body is returned as null without throwing.
    val api = ApiClientFactory().maglistsV1Service()
    return try {
        withContext(Dispatchers.IO) {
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
): List<StoryListItem> {
    // ArrayList copies keep the states apart from the caller's lists. Six more stories and two
    // related ones give lists of 4 and 2 before buildStoryList runs. The category comes from
    // currentArticle and is empty when no article has been applied.
    return try {
        moreStoriesApiList.value = ArrayList(moreStories)
        relatedStoriesApiList.value = ArrayList(relatedStories)

        if (moreStoriesApiList.value.size > 4) {
            moreStoriesApiList.value = ArrayList(moreStoriesApiList.value.subList(0, 4))
        }
        if (relatedStoriesApiList.value.size > 4) {
            relatedStoriesApiList.value = ArrayList(relatedStoriesApiList.value.subList(0, 4))
        }

        buildStoryList(
            category = currentArticle?.magCat ?: "",
            moreArticles = moreStoriesApiList.value,
            relatedArticles = relatedStoriesApiList.value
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
suspend fun loadStoryDetails(article: GetArticle?): List<StoryElement> {
    // article!! throws for a null article, and the exception leaves through withContext to the
    // caller.
    return withContext(Dispatchers.IO) {

        setScreenTitle(article!!.magazineID)
        setScreenSubtitle(article.magazineName)
        setCurrentUrl(article.issueID)
        setCurrentTitle(article.issueName)

        // A start that is null, empty or "-1" leaves content holding the start page of whichever
        // article set it before.
        if (article.start != null && !TextUtils.isEmpty(article.start) && article.start != "-1") {
            setCurrentSource(article.start)
        }

        ArticleElementsMapper().toElements(article, isVisible())
    }
}

/**
 * Recursive renderer. Each component is dispatched on its role, and its children are
 * rendered by calling this function again. Unknown roles draw nothing themselves, but their
 * children are still rendered.
 */
@Composable
fun DynamicLayoutViewPhone(
    layout: List<StoryModel.Component>?,
    componentTextStyles: Map<String, StoryModel.CustomComponentStyle?>,
    componentStyles: Map<String, ComponentStyle?>,
    componentLayouts: Map<String, StoryModel.ComponentLayout?>,
    navController: NavController,
    layouts: Layout,
    scrollState: LazyListState,
    scale:Float,
    tabletSpanProgress:Int,
    sectionComponent:MutableState<StoryModel.Component?>,
    aspectRatioImage:Double
) {

    // Components are handled in list order.
    layout?.forEach { component ->

        Log.d("@@@", "component value ${component.role}")

        // The component's textStyle key is looked up through getComponentTextStyle; the result
        // styles the text and dropImage branches.
        val animationStyle = component.textStyle?.let { getComponentTextStyle(componentTextStyles, it) }

        // A layout is either a key into componentLayouts or an inline layout. Any other value
        // leaves the layout null.
        val componentLayout: StoryModel.ComponentLayout? = when (val caption = component.layout) {
            is StoryModel.Component.Layouts.LayoutKey -> getComponentLayout(componentLayouts, caption.key)
            is StoryModel.Component.Layouts.CustomLayout -> convertCustomLayout(caption)
            else -> null
        }

        val margin = if(isTablet()) {
            layouts.spacing?.marginStart?.let { it.dp / 2 } ?: 0.dp
        } else {
            layouts.spacing?.marginStart?.let { it.dp / 4 } ?: 0.dp
        }


        // ignoreDocumentMargin lets a component run edge to edge, and every other component gets
        // 25 dp on each side. Nested components add their own padding, so a child of a container,
        // both without the flag, sits 50 dp in from each edge.
        val parentModifier = if (componentLayout?.ignoreDocumentMargin == true) {
            Modifier.padding(start = 0.0.dp, top = 0.0.dp, end = 0.0.dp, bottom = 0.0.dp)
        } else {
            Modifier.padding(start = 25.dp, top = 0.0.dp, end = 25.dp, bottom = 0.0.dp)
        }

        when(component.role){

            "container" ->{

                // An inline StyleObject anchor is used as it is; a StyleString names an entry in
                // componentStyles, and a missing entry gives no background.
                val styleObject: Any? = if (component.anchor is StoryModel.Component.ComponentStyle.StyleObject) {
                    component.anchor
                } else if (component.anchor is StoryModel.Component.ComponentStyle.StyleString) {
                    componentStyles[component.anchor.objectName]
                } else {
                    null
                }
                val containerModifier = parentModifier.fillMaxWidth().padding(bottom = 15.dp)
                // A resolved ComponentStyle fills the container with its background colour, or
                // black when unset; an inline style object gets a fade from transparent to opaque
                // black.
                val backgroundModifier = when(styleObject){
                    is ComponentStyle -> {
                        val color = styleObject.backGroundColor ?: "#000000"
                        Modifier.background(colorFromHex(color))
                    }
                    is StoryModel.Component.ComponentStyle.StyleObject -> {
                        Modifier.background(
                            brush = Brush.verticalGradient(
                                listOf(Color.Transparent, Color.Black.copy(alpha = 1f))
                            )
                        )
                    }
                    else -> {
                        Modifier
                    }
                }
                Column( modifier = containerModifier.then(backgroundModifier)) {
                    println("Hit")
                    // Each child is rendered alone as a one-element list, so each keeps its own
                    // parentModifier padding inside the container.
                    component.components?.forEach { subcomponent ->
                        DynamicLayoutViewPhone(
                            layout= listOf(subcomponent), componentTextStyles=componentTextStyles, componentStyles=componentStyles,
                            componentLayouts=componentLayouts, navController=navController, layouts=layouts,
                            scrollState=scrollState,
                            tabletSpanProgress = tabletSpanProgress,
                            scale = scale, sectionComponent = sectionComponent, aspectRatioImage = aspectRatioImage
                        )
                    }
                }

            }



            "body","title"
            ,"description","caption","heading","ArticleTitle",
            "author","heading1","sidebar-title","heading2","Quote","intro","Byline","Photographer","pullquote","byline","illustrator"
                ->{
                Box(modifier = parentModifier) {
                    Row {
                        // aspectRatioImage is passed as the font scale and isTablet() as the flag.
                        drawTextLayout(component,animationStyle,componentLayout,isTablet(),aspectRatioImage.toFloat())
                    }
                }
            }


            "gallery" ->{
                Column(modifier = parentModifier) {
                    GalleryImageLayout(navController =navController,component.items,componentLayout)
                }
            }

            "figure" ->{
                Column(modifier =parentModifier) {
                    // A figure needs a resolved layout. When the layout yields none, the !!
                    // throws.
                    FigureImageLayout(navController =navController,component.children,componentLayout!!)
                }
            }

            "header" ->{
                Box(modifier =parentModifier.fillMaxWidth(), contentAlignment = Alignment.TopStart){
                    // The cast throws when a header's anchor is a StyleString or null.
                    ImageLayoutView(
                        component.anchor as StoryModel.Component.ComponentStyle.StyleObject,
                        componentLayout,
                        scale,
                        currentComponent = component
                    )

                    // sectionComponent holds the last section composed before this header, since
                    // the section branch writes it during composition; its anchor gives the style
                    // used for the fade.
                    val sectionStyle: Any? = if (sectionComponent.value?.anchor is StoryModel.Component.ComponentStyle.StyleObject) {
                        sectionComponent.value?.anchor
                    } else if (sectionComponent.value?.anchor is StoryModel.Component.ComponentStyle.StyleString) {
                        componentStyles[(sectionComponent.value?.anchor as StoryModel.Component.ComponentStyle.StyleString).objectName]
                    } else {
                        null
                    }

                    val grandParentComponent = findHeaderComponent(0, 0, component)

                    // The fade is drawn only when this header's role matches the component
                    // returned by findHeaderComponent. Otherwise the header shows its image
                    // without an overlay.
                    if(component.role == (grandParentComponent.role ?: "")) {
                        var gradientModifier: Modifier = Modifier
                        val fadeModifier = Modifier.fillMaxSize()
                            .height(cachedDimen / 4 - 50.dp)
                            .padding(horizontal = 0.dp, vertical = fontScale)
                        // Fade overlay built from the section's fill colour stops
                        if (sectionStyle !is String && sectionStyle is ComponentStyle) {
                            // The fade starts transparent and runs through the section fill's
                            // colour stops, each made fully opaque.
                            val colors = arrayListOf(Color.Transparent)
                            val stops = sectionStyle.fill?.colorStops?.map { fillItem -> colorFromHex(fillItem.color).copy(alpha = 1f) }
                            colors.addAll(stops?.toCollection(ArrayList()) ?: emptyList())
                            gradientModifier = Modifier.background(brush = Brush.verticalGradient(colors.toList()))
                        }
                        Box(modifier = parentModifier.then(fadeModifier.then(gradientModifier)))
                    }
                }
            }

            "section" ->{
                // Written during composition, so headers composed after it in this pass read this
                // section's anchor.
                sectionComponent.value = component

                Box( modifier = parentModifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    (component.components ?: emptyList()).forEach { subcomponent ->

                        DynamicLayoutViewPhone(
                            layout= listOf(subcomponent), componentTextStyles=componentTextStyles, componentStyles=componentStyles,
                            componentLayouts=componentLayouts, navController=navController, layouts=layouts,
                            scrollState=scrollState,
                            tabletSpanProgress = tabletSpanProgress,
                            scale = scale, sectionComponent = sectionComponent,
                            aspectRatioImage = aspectRatioImage)
                    }
                }
            }

            "headerCutout" ->{
                Column(modifier = parentModifier){
                    when(val anchor = component.anchor){
                        is StoryModel.Component.ComponentStyle.StyleObject -> {
                            HeaderCutoutLayoutView(navController, anchor, componentLayout,scrollState,scale)
                        }
                        is  StoryModel.Component.ComponentStyle.StyleString -> {
                            anchor.objectName
                        }
                        else -> {}
                    }
                }
            }

            "mosaic" ->{
                Column(modifier = parentModifier){
                    MosaicImageLayoutView(navController,component.items,componentLayout)
                }
            }

            "divider" ->{
                Column(modifier = parentModifier){
                    DivderView(component.stroke,componentLayout)
                }
            }

           "dropImage" ->{
                Column(modifier = parentModifier){
                    when (val anchor = component.anchor) {
                        is StoryModel.Component.ComponentStyle.StyleObject -> {
                            SmallImgLayout(anchor,componentLayout,animationStyle,component,aspectRatioImage)
                        }
                        is StoryModel.Component.ComponentStyle.StyleString -> {

                        }
                        null -> {}
                    }
                }
            }

            else -> {}

        }


        // Sections and containers already render their children in their own branch; every other
        // role, unknown ones included, gets its children rendered here, below its own content.
        if(component.role != "section" &&  component.role != "container"){
            val subComponents = component.components
            if(subComponents != null){
                Column(modifier = parentModifier){
                    DynamicLayoutViewPhone(
                        layout=subComponents, componentTextStyles=componentTextStyles, componentStyles=componentStyles,
                        componentLayouts=componentLayouts, navController=navController, layouts=layouts,
                        scrollState=scrollState,
                        tabletSpanProgress = tabletSpanProgress,
                        scale = scale, sectionComponent = sectionComponent,
                        aspectRatioImage = aspectRatioImage
                    )
                }
            }
        }
    }
}

/**
 * Reports access through onFreeArticle, possibly several times in one run, each time with the
 * current count from AppUtils.getArticleCount; the receiver's last report is the result.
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
    isFreeArticlesCount.value = AppUtils.getArticleCount(context)
    if (isFree) {
        onFreeArticle(true, AppUtils.getArticleCount(context))
    }
    // Every run reports here once: true when the article was read before, false otherwise.
    if (isRead) {
        onFreeArticle(true, AppUtils.getArticleCount(context))
    } else {
        onFreeArticle(false, AppUtils.getArticleCount(context))
    }
    // A shoppable article, flag "1", is reported open and ends the checks.
    if (currentArticle != null && currentArticle!!.shoppable != null && currentArticle!!.shoppable == "1") {
        onFreeArticle(true, AppUtils.getArticleCount(context))
        return
    }
    // Under 10 counted articles, with status not 1 and isEvriVoAccessible("Article") false, a
    // running subscribed issue, a matching gold-lite plan or a purchased issue reports open.
    // Without any of them the method returns and the earlier report stands: with isFree false, an
    // unread article at count 3 and nothing bought ends with only (false, 3).
    if (currentArticle != null && currentArticle!!.magazineID != null && currentArticle!!.issueID != null &&
        articleStatus != 1 && !db.isEvriVoAccessible("Article") && isFreeArticlesCount.value < 10
    ) {
        val magazineFree = isMagazineFree(currentArticle!!.magazineID, System.currentTimeMillis() / 1000, db)
        val magazineSubscribed = isMagazineSubscribed(
            currentArticle!!.magazineID,
            System.currentTimeMillis() / 1000,
            db,
            db.userDetails
        )
        val issuePurchased = isIssuePurchased(currentArticle!!.magazineID, currentArticle!!.issueID, db, db.userDetails)
        if (!magazineFree && !magazineSubscribed && !issuePurchased) {
            return
        }
        onFreeArticle(true, AppUtils.getArticleCount(context))
        return
    }
    // At 10 or more the same three checks run, and only a positive result reports again.
    if (currentArticle != null && currentArticle!!.magazineID != null && currentArticle!!.issueID != null &&
        articleStatus != 1 && !db.isEvriVoAccessible("Article") && isFreeArticlesCount.value >= 10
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
            onFreeArticle(true, AppUtils.getArticleCount(context))
        }
    }
}

/**
 * True when a subscribed issue of the magazine runs at [now] (Unix seconds): its start date is not
 * after now and its end date not before. A record that can't be read counts as no access.
 */
fun isMagazineFree(magazineId: String, now: Long, db: MagazineDatabase): Boolean {
    return try {
        // A period with start 100 and end 200 covers now = 100 and now = 200, since both ends are
        // included. A null list gives false.
        db.getSubscribedIssues(magazineId)?.any { now >= it.startDate && now <= it.endDate } ?: false
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/**
 * True when the user's gold-lite plan (gold type "2") lists the magazine among its comma-separated
 * magazine ids. A missing user, or uuid "0", has no plan.
 */
fun isMagazineSubscribed(magazineId: String, now: Long, db: MagazineDatabase, user: UserDetails?): Boolean {
    val uuid = user?.uuID
    if (uuid.isNullOrEmpty() || uuid == "0") return false
    return try {
        // With mids "12,34", magazine "34" matches and "3" does not; the parts are not trimmed, so
        // " 34" with a space would not match.
        db.getMagGold(uuid, "2")?.any { gold -> gold.mids.split(",").any { it == magazineId } } ?: false
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/** True when the issue is among the purchased issue ids of the magazine, in any letter case. */
fun isIssuePurchased(magazineId: String, issueId: String, db: MagazineDatabase, user: UserDetails?): Boolean {
    // A null list of purchased ids gives false; with ignoreCase, "ab12" matches "AB12".
    return db.getPurchasedIssueIds(magazineId)?.any { it.equals(issueId, ignoreCase = true) } ?: false
}

// Counts the ad items placed before the given position.
fun countAdItems(relatedArticles: List<Any>, position: Int): Int {
    // position must not exceed the list size, or the indexing throws. [ad, story, ad] with
    // position 2 counts 1, since index 2 is not checked.
    var count = 0
    for (i in 0 until position) {
        if (relatedArticles[i] is IndexedAdItem) {
            count++
        }
    }
    return count
}

// Maps a value linearly from the range [fromStart, fromEnd] onto [toStart, toEnd].
fun mapRange(value: Float, fromStart: Float, fromEnd: Float, toStart: Float, toEnd: Float): Float {
    // Example: 5 from [0, 10] onto [100, 200] gives 150, and values outside the source range land
    // outside the target too. Equal fromStart and fromEnd divide by zero, which for Float gives
    // infinity or NaN rather than an exception.
    return toStart + (value - fromStart) / (fromEnd - fromStart) * (toEnd - toStart)
}

@Composable
fun HeaderCutoutLayoutView(
    navController: NavController,
    style: StoryModel.Component.ComponentStyle.StyleObject,
    layout: StoryModel.ComponentLayout?,
    scrollState: LazyListState,
    headerOffset: Float
) {
    val imageUrl = style.fillStyle.url
    Log.d("ArticleScreenView", "width & height -> " + style.fillStyle.width + " , " + style.fillStyle.height)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = (layout?.margin?.top ?: 10).dp,
                bottom = (layout?.margin?.bottom ?: 10).dp
            )
    ) {
        val request = ImageRequest.Builder(LocalContext.current)
            .data(imageUrl)
            .crossfade(true)
            .diskCachePolicy(CachePolicy.ENABLED)
            .placeholder(R.drawable.stories_thumb_placeholder)
            .build()
        // The image is cropped at the style's width only when both width and height are set, and
        // at full width otherwise; the height is never applied, so the loaded image sets it.
        val imageModifier = if (style.fillStyle.width != null && style.fillStyle.height != null) {
            println("width & height -> " + style.fillStyle.width + " , " + style.fillStyle.height)
            Modifier.width(style.fillStyle.width.dp)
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

/** Keeps the magazine id that the login screen and "Read Magazine" read back. */
fun saveMagazineId(magazineId: String?) = setScreenTitle(magazineId)

/** Keeps the magazine name that the login screen and "Read Magazine" read back. */
fun saveMagazineName(magazineName: String?) = setScreenSubtitle(magazineName)

/**
 * Follows the default network through ConnectivityManager while the effect is in composition.
 * [trigger] and [showNoInternetView] both hold "offline": a lost network shows the offline view,
 * and each change of [trigger] reloads the article.
 */
fun observeNetworkState(
    context: Context,
    trigger: MutableState<Boolean>,
    showNoInternetView: MutableState<Boolean>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // Both callbacks are delivered on mainHandler and then post again to it, so the state writes
    // always happen on the main thread.
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val mainHandler = Handler(Looper.getMainLooper())
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            mainHandler.post {
                trigger.value = false
                showNoInternetView.value = false
            }
        }

        override fun onLost(network: Network) {
            mainHandler.post {
                // Another network may still be up.
                if (!AppUtils.isNetworkAvailable(context)) {
                    trigger.value = true
                    showNoInternetView.value = true
                }
            }
        }
    }
    connectivityManager.registerDefaultNetworkCallback(callback, mainHandler)
    return scope.onDispose { connectivityManager.unregisterNetworkCallback(callback) }
}

/** True while the device has a connected network. */
@Composable
fun isInternetAvailable(): Boolean = AppUtils.isNetworkAvailable(LocalContext.current)

/**
 * The article's paywall: checkFreeArticle runs when the article, its free flag, its status or the
 * loaded article details change, and reports through [onAccessResult] whether it may be read.
 */
@Composable
fun checkArticleAccess(
    articles: Articles,
    context: Context,
    isFree: Boolean,
    isFreeArticlesCount: MutableState<Int>,
    onAccessResult: (Boolean, Int) -> Unit,
    articleStatus: Int,
    db: MagazineDatabase
) {
    // currentArticle is a plain variable, so reading it does not subscribe to changes; a new
    // article is seen only when this composable recomposes for another reason, and it then
    // restarts the check.
    val loadedArticle = currentArticle
    LaunchedEffect(articles.artid, isFree, articleStatus, loadedArticle) {
        checkFreeArticle(articles, context, isFree, isFreeArticlesCount, onAccessResult, articleStatus, db)
    }
}

/** Size of a drop cap that spans [numberOfLines] lines of body text (2 when unset). */
fun getTextSize(numberOfLines: Int?, fontScale: Float): TextUnit {
    // Zero or negative lines count as unset: null at scale 1 gives 2 × 20 = 40 sp, and a scale of
    // 0 falls back to 10 sp.
    val lines = if (numberOfLines != null && numberOfLines > 0) numberOfLines else 2
    val size = lines * 20f * fontScale
    return (if (size > 0f) size else 10f).sp
}

/** A paragraph whose first letters ([dropCap]) stand large at the start, with [text] flowing beside and below them. */
@Composable
fun DropCapText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle,
    dropCap: @Composable () -> Unit
) {
    // The drop cap is laid out as the obstacle at the top start, and the text fills the space
    // around and below it.
    TextFlowLayout(
        text = AnnotatedString(text),
        style = style,
        modifier = modifier.fillMaxWidth(),
        alignment = TextFlowAlignment.TopStart,
        obstacleContent = dropCap
    )
}

/** An image with its caption and credit under it. */
@Composable
private fun CaptionedImage(navController: NavController, url: String?, caption: String?, credit: String?, modifier: Modifier) {
    // Only the theme sets the text colour; the credit uses the same colour at 60 % alpha.
    val isDarkTheme = isSystemInDarkTheme()
    val textColor = if (isDarkTheme) Color.White else Color.Black
    Column(modifier = modifier) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(url)
                .crossfade(true)
                .placeholder(R.drawable.stories_thumb_placeholder)
                .build(),
            contentDescription = caption,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp)
                .clickable(enabled = !url.isNullOrEmpty()) {
                    // Uri.encode escapes "/" and ":", so the whole image URL fits in one route
                    // segment after "fullScreen/".
                    navController.navigate("fullScreen/" + Uri.encode(url))
                }
        )
        if (!caption.isNullOrBlank()) {
            Text(
                text = HtmlCompat.fromHtml(caption, HtmlCompat.FROM_HTML_MODE_COMPACT).toString(),
                color = textColor,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 5.dp)
            )
        }
        if (!credit.isNullOrBlank()) {
            Text(text = credit, color = textColor.copy(alpha = 0.6f), fontSize = 11.sp)
        }
    }
}

/** The gallery's images in a row that scrolls sideways, each with its caption. */
@Composable
fun GalleryImageLayout(navController: NavController, items: List<Item>?, layout: ComponentLayout?) {
    // Nothing is drawn for a null or empty list. Each item is 280 dp wide with 10 dp between
    // items, and no credit is shown.
    if (items.isNullOrEmpty()) return
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = (layout?.margin?.top ?: 10).dp, bottom = (layout?.margin?.bottom ?: 10).dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        items(items.size) { index ->
            CaptionedImage(navController, items[index].url, items[index].caption, null, Modifier.width(280.dp))
        }
    }
}

/** A figure: each image of the figure at full width, with its caption (text) and credit. */
@Composable
fun FigureImageLayout(navController: NavController, figures: List<Component>?, layout: ComponentLayout) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = (layout.margin?.top ?: 10).dp, bottom = (layout.margin?.bottom ?: 10).dp)
    ) {
        // Figures without a url are skipped, so a figure made only of captions draws nothing but
        // its padding.
        figures?.filter { !it.url.isNullOrEmpty() }?.forEach { figure ->
            CaptionedImage(navController, figure.url, figure.text, figure.attributes?.get("credit"), Modifier.fillMaxWidth())
        }
    }
}

/** A screen 600dp wide or more counts as a tablet. */
@Composable
private fun isTablet(): Boolean = LocalConfiguration.current.screenWidthDp >= 600
