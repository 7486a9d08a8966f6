package com.talvarex.evrorex.newstoryreader

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import coil.compose.AsyncImage
import com.talvarex.evrorex.ArticleListener
import com.talvarex.evrorex.FontSizeSlider
import com.talvarex.evrorex.fragment.ArticleWebViewLayout
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.TranslatedArticleDetails
import com.talvarex.evrorex.utils.PreferenceStore
import kotlinx.coroutines.flow.collectLatest
import app.database.DbHelper

/**
 * Top-level state lives for the whole process and is shared by every call in this file, not kept
 * per composition.
 */
private var currentArticle: GetArticle? = null
private var translatedArticle: TranslatedArticleDetails? = null
private var articleTitle = ""
private var articleUrl = ""
private var currentAuthor = ""
private var articleSubtitle = ""
private var articleAuthor = ""
private var articleDate = ""
private var content = ""
private var isFirstLoad = true
private val articleCache = RoundedCornerShape(16.dp)
private var fontScale = 0f

@Composable
fun MyAppContent(
    storyModelClassList: List<StoryModelClass>,
    isOverlayVisible: MutableState<Boolean>,
    onShowTextChange: (Boolean) -> Unit,
    moreStoriesFlow: MutableState<ArrayList<StoryModelClass>>,
    articleFlow: List<StoryModelClass>,
    iartListener: ArticleListener,
    ittslistener: ArticleWebViewLayout.TtsListener,
    freeArticle: Int,
    freeArticleCnt: MutableState<Int>,
    isTouched: Boolean,
    isScrolling: (Boolean) -> Unit,
    onContinueClick: (Boolean) -> Unit,
    ithumbListener: ArticleWebViewLayout.ArticleAPIListener,
    moreStoriesAPIList: MutableState<ArrayList<StoryModelClass>>,
    relatedStoriesAPIList: MutableState<ArrayList<StoryModelClass>>,
    rememberContinueClick: MutableState<Boolean>,
    isEmailExists: String
) {
    val scrollState = rememberLazyListState()
    val moreStories = moreStoriesFlow.value
    var previousScrollOffset by remember { mutableStateOf(0) }
    var scrollOffset by remember { mutableStateOf(1.0) }
    val previousOffset = remember { mutableStateOf<Int?>(null) }
    val context = LocalContext.current
    // remember keeps one opened DbHelper for the composable's lifetime instead of opening a new
    // one on each recomposition.
    val db = remember { DbHelper(context).open() }
    // User details are read once, at first composition. Later changes in the database are not
    // picked up here.
    val userDetails = remember { db.getUserDetails() }
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleActivityResult(result) }
    // Defaults to "0" when no cancellation time has been stored.
    val subscriptionCancelledMillis: String = PreferenceStore.getInstance(LocalContext.current)
        .getString("SUBSCRIPTION_CANCELLED_MILLIS", "0")
    // Animates toward 0.3 of the first visible item's pixel offset. For example, an offset of 100
    // gives a target of 30f.
    val fontSize = animateFloatAsState(scrollState.firstVisibleItemScrollOffset * 0.3f, label = "")
    var topScrollCount = 0
    var downScrollCount = 0
    val offset = PreferenceStore.getInstance(LocalContext.current).getFontScale()
    // The stored font scale overwrites scrollOffset on every recomposition. A slider change
    // therefore lasts only because the slider callback also saves it to PreferenceStore.
    scrollOffset = offset.toDouble()

    // Tracks the scroll direction to show or hide the overlay text
    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.firstVisibleItemScrollOffset }
            .collect { currentOffset ->
                if (currentOffset > previousScrollOffset) {
                    downScrollCount++
                    topScrollCount = 0
                    onShowTextChange(false)
                } else if (currentOffset < previousScrollOffset) {
                    topScrollCount++
                    downScrollCount = 0
                    onShowTextChange(true)
                }
                // Update only after comparing, so the next emission is measured against this one.
                // Equal offsets leave the overlay state unchanged.
                previousScrollOffset = currentOffset
            }
    }

    if (viewModelStoreOwner != null) {
        CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
            // An empty list shows the error text, and index 0 is read only after this size check.
            if (storyModelClassList != null && storyModelClassList.size > 0) {
                val firstStory = storyModelClassList[0]
                val isDarkTheme = isSystemInDarkTheme()
                val isExpanded = remember { mutableStateOf(false) }
                val navController = rememberNavController()
                NavHost(navController = navController, startDestination = "gallery") {
                    composable("gallery") {
                        LazyColumn(state = scrollState) {
                        }
                    }
                    // The URL arrives as a path argument. Callers must encode it, since a raw URL
                    // with slashes would not match this route.
                    composable("fullScreen/{imageUrl}") { backStackEntry ->
                        val imageUrl = backStackEntry.arguments?.getString("imageUrl")
                        AsyncImage(
                            model = imageUrl,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable { navController.popBackStack() }
                        )
                    }
                }
                if (isOverlayVisible.value) {
                    val overlayColor = if (isOverlayVisible.value) {
                        // A 20% scrim: white in dark theme, black in light theme.
                        if (isDarkTheme) Color.White.copy(alpha = 0.2f) else Color.Black.copy(alpha = 0.2f)
                    } else {
                        getAdaptedColor(firstStory.theme?.backgroundColor, isDarkTheme)
                    }
                    // The high zIndex draws the overlay above the NavHost. Its clickable, with no
                    // ripple, takes taps so they close the overlay instead of reaching the list
                    // below.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .zIndex(30f)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { onShowTextChange(false) }
                            .background(overlayColor)
                    ) {
                        FontSizeSlider(
                            scrollOffset,
                            { newScale ->
                                scrollOffset = newScale
                                // Persisting here is what keeps the new scale. Without it, the
                                // next recomposition would reset scrollOffset to the old stored
                                // value.
                                PreferenceStore.getInstance(context).setFontScale(scrollOffset)
                            },
                            Modifier.wrapContentSize()
                        )
                    }
                }
            } else {
                Text("Error: No Data available")
            }
        }
    }

    // Reports whether the list is currently being scrolled
    LaunchedEffect(scrollState) {
        // Reports true when a scroll starts and false when it ends. Only changes are emitted.
        snapshotFlow { scrollState.isScrollInProgress }
            .collectLatest { isScrolling(it) }
    }
}
