/*
 * Renders a story article in Jetpack Compose from StoryModel components: dividers, mosaic and
 * single images with an optional parallax fade, and HTML text turned into styled AnnotatedStrings.
 * MyAppContent is the screen entry point: it opens the database, reads user preferences and tracks
 * scrolling. It also hosts a two-route NavHost whose gallery route draws the article list and
 * whose fullScreen route shows one image until tapped. File-level variables carry article details
 * and measurements between calls, and ImageLayoutView overwrites cachedDimen and fontScale each
 * time it composes, so later readers see the last image's values. parseHtml walks a Jsoup tree
 * recursively through appendHtmlNode, pushing a span style for each formatting tag it knows.
 */
@file:JvmName("ArticleScreenViewStateKt")

package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import android.util.Log
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.TranslatedArticleDetails
import com.talvarex.evrorex.newstoryreader.StoryModel.Component
import com.talvarex.evrorex.newstoryreader.StoryModel.Component.Item
import com.talvarex.evrorex.newstoryreader.StoryModel.ComponentLayout
import kotlinx.serialization.json.Json
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.talvarex.evrorex.ArticleViewCallback
import com.talvarex.evrorex.FontSizeSlider
import com.talvarex.evrorex.fragment.ArticleWebViewLayout
import com.talvarex.evrorex.utils.UserPrefs
import kotlinx.coroutines.flow.collectLatest
import app.database.MagazineDatabase
import app.story.StoryListItem
import app.story.StoryElement
import com.talvarex.evrorex.models.Articles
import android.graphics.Color as AndroidColor
import androidx.activity.result.ActivityResult
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import com.talvarex.evrorex.R
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import android.content.res.Configuration
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration

/**
 * Process-wide article state that any code in the module can read or write, rather than state held
 * per screen.
 */
private var currentArticle: GetArticle? = null
var translatedArticle: TranslatedArticleDetails? = null
var articleTitle  = ""
var articleUrl  = ""
var currentAuthor : String = ""
var articleSubtitle = ""
var content: String = ""
var articleAuthor: String? = ""
var articleDate: String? = ""
/**
 * Starts true; isVisible returns it unchanged.
 */
var isFirstLoad = true

private var cachedItems = ArrayList<Any>()
private var cachedSpans = ArrayList<Any>()
private val articleCache = RoundedCornerShape(16.dp)
/**
 * Holds the last height measured by ImageLayoutView, with the pixel count taken directly as a Dp
 * value.
 */
internal var cachedDimen: Dp = 0.dp
/**
 * Holds the summed top and bottom margins of the most recently composed ImageLayoutView.
 */
internal var fontScale = 0.dp

/**
 * With ignoreUnknownKeys, extra JSON fields do not fail decoding. With explicitNulls off, null
 * properties are left out when encoding, and missing nullable fields decode as null.
 */
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
internal val defaultValue  = Json (builderAction = {
    this.ignoreUnknownKeys = true
    this.explicitNulls = false
})

@Composable
fun MosaicImageLayoutView(
    navController: NavController,
    list: List<Item>?,
    layout: ComponentLayout?) {
    // Needs at least three items, and with fewer nothing is drawn. Items beyond the third are
    // ignored.
    if(list.isNullOrEmpty() || list.size<3){
        return
    }
    // A missing layout or margin gives 0 dp, so the mosaic sits flush with its neighbours.
    val topMargin=layout?.margin?.top ?:0
    val bottomMargin=layout?.margin?.bottom ?: 0
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = topMargin.dp,
                end = 0.dp,
                bottom = bottomMargin.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val context = LocalContext.current

        // The top image sets only a height, so its width follows the image at the default Fit
        // scale. It is also the only one of the three that enables the memory cache explicitly.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(list[0].url)
                .crossfade(true)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .build(),
            contentDescription = list[0].caption,
            modifier = Modifier
                .height(200.dp)
        )

        Spacer(modifier = Modifier.height(5.dp))
        // The two lower images are cropped to a fixed 140 x 150 dp each with a 5 dp gap, so the
        // row is 285 dp wide whatever the source sizes.
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            AsyncImage(
            model = ImageRequest.Builder(context)
                .data(list[1].url)
                .crossfade(true)
                .build(),
            contentDescription = list[1].caption,
            modifier = Modifier
                .height(150.dp)
                .width(140.dp),
            contentScale = ContentScale.Crop)

            // A null caption becomes an empty description here, while the other two images pass
            // their caption through as it is.
            AsyncImage(
            model = ImageRequest
                .Builder(context)
                .data(list[2].url)
                .crossfade(true)
                .build(),
            contentDescription = list[2].caption?:"",
            modifier = Modifier
                .height(150.dp)
                .width(140.dp),
            contentScale = ContentScale.Crop)

        }
    }
}


/**
 * Draws one divider row per component, in list order. The layout comes from the story's shared
 * layouts when the component names a key, or from its own custom layout when it carries one.
 * Otherwise it is null, in which case the margins read as 0 and the 25 dp side padding applies.
 */
@Composable
fun addStickyDivider(components: List<Component>, storyModelClass: StoryModel) {

    components.forEach { item ->
        var compLayout :ComponentLayout? =null
        when (val layoutData = item.layout) {
            is Component.Layouts.LayoutKey -> {

                compLayout = getComponentLayout(storyModelClass.componentLayouts, layoutData.key)

            }
            is Component.Layouts.CustomLayout -> {
                compLayout = convertCustomLayout(layoutData)

            }
            else -> {}
        }

        // When ignoreDocumentMargin is true the divider spans the full width; when it is false or
        // missing, the divider is inset 25 dp on each side.
        val ignoreMargin = compLayout?.ignoreDocumentMargin ?: false
        val paddingModifier = if (ignoreMargin) {
            Modifier.padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 0.dp,
            )
        } else {
            Modifier.padding(
                start = 25.dp,
                top = 0.dp,
                end = 25.dp,
                bottom = 0.dp,
            )
        }

        // The theme colour fills the padded row, so the divider sits on black in dark mode and on
        // white otherwise.
        Row(modifier = paddingModifier.then(
            Modifier.background(if (isSystemInDarkTheme()) Color.Black else Color.White))){
            DivderView(item.stroke, compLayout)
        }

    }
}

@Composable
fun MyAppContent(
    storyModelClassList: List<StoryModel>,
    isOverlayVisible: MutableState<Boolean>,
    onShowTextChange: (Boolean) -> Unit,
    moreStoriesFlow: MutableState<ArrayList<StoryListItem>?>,
    articleFlow: List<Any>,
    iartListener: ArticleViewCallback,
    ittslistener: ArticleWebViewLayout.ArticleOpenListener,
    freeArticle: Int,
    freeArticleCnt: MutableState<Int>,
    isTouched: Boolean,
    isScrolling: (Boolean) -> Unit,
    onContinueClick: (Boolean) -> Unit,
    ithumbListener: ArticleWebViewLayout.CoverListener,
    moreStoriesAPIList: MutableState<List<Articles>>,
    relatedStoriesAPIList: MutableState<List<Articles>>,
    rememberContinueClick: MutableState<Boolean>,
    isEmailExists: String
) {
    // One list state is shared by both scroll collectors and by the list itself, so the scroll
    // direction, the scrolling flag and the animated value all read the same position.
    val scrollState = rememberLazyListState()
    val moreStories = moreStoriesFlow.value
    // This is held in remembered state so the collector compares each new offset with the last one
    // it saw, rather than with 0.
    var previousScrollOffset by remember { mutableStateOf(0) }
    var scrollOffset by remember { mutableStateOf(1.0) }
    val previousOffset = remember { mutableStateOf<Int?>(null) }
    val context = LocalContext.current
    // remember keeps one opened database for the composable's lifetime instead of opening a new
    // one on each recomposition.
    val db = remember { MagazineDatabase(context).openDatabase() }
    // Read once when first composed. Later changes to the stored user details are not picked up
    // until this composable leaves and re-enters the composition.
    val userDetails = remember { db.getUserDetails() }
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    // The related rows in list order; each row counts the ad rows before it.
    val adItemsState = remember(moreStories) { mutableStateOf<List<Any>>(moreStories?.distinct() ?: emptyList()) }
    // These holders are created once here and handed to LazyColumnContent, so their values survive
    // recomposition of the list.
    val stickyIndexState = remember { mutableStateOf(emptyList<Int>()) }
    val adCountState = remember { mutableStateOf(emptyList<Int>()) }
    val listHeightState = remember { mutableStateOf(0) }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleActivityResult(result) }
    // Read again on each recomposition; when the key is missing, the value is the string "0".
    val subscriptionCancelledMillis: String = UserPrefs.getInstance(LocalContext.current)
        .getStringWithDefault("SUBSCRIPTION_CANCELLED_MILLIS", "0")
    // Targets 0.3 times the first visible item's pixel offset, so an offset of 100 animates toward
    // 30f. The animated state is passed to the list.
    val fontSize = animateFloatAsState(scrollState.firstVisibleItemScrollOffset * 0.3f, label = "")
    var topScrollCount = 0
    var downScrollCount = 0
    val offset = UserPrefs.getInstance(LocalContext.current).getNewFontSize()
    // The stored font scale overwrites scrollOffset on every recomposition. A slider change
    // therefore lasts only because the slider callback also saves it to UserPrefs.
    scrollOffset = offset.toDouble()

    // Tracks the scroll direction to show or hide the overlay text
    LaunchedEffect(scrollState) {
        // A growing offset means the list is scrolled further down, so onShowTextChange(false)
        // hides the overlay text. A smaller offset shows it, and an unchanged offset does nothing.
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
                previousScrollOffset = currentOffset
            }
    }

    // With no ViewModelStoreOwner in the composition, nothing is drawn, not even the error text.
    if (viewModelStoreOwner != null) {
        CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
            if (storyModelClassList != null && storyModelClassList.size > 0) {
                // Only the first story model is rendered; any others in the list are ignored.
                val firstStory = storyModelClassList[0]
                val isDarkTheme = isSystemInDarkTheme()
                val isExpanded = remember { mutableStateOf(false) }
                val navController = rememberNavController()
                NavHost(navController = navController, startDestination = "gallery") {
                    // LazyColumnContent returns a composable lambda, which is invoked here with
                    // this route's scope and back stack entry. Only the StoryElement items of
                    // articleFlow reach it, and a null moreStories becomes an empty list.
                    composable("gallery") { backStackEntry ->
                        LazyColumnContent(
                            firstStory, isDarkTheme, scrollState, navController, fontSize,
                            subscriptionCancelledMillis, iartListener, freeArticle, isTouched, freeArticleCnt,
                            onContinueClick, isEmailExists, db, userDetails, context, isExpanded,
                            articleFlow.filterIsInstance<StoryElement>(), launcher, moreStories ?: ArrayList(),
                            adItemsState, moreStoriesAPIList, ittslistener, relatedStoriesAPIList,
                            stickyIndexState, adCountState, listHeightState
                        ).invoke(this, backStackEntry)
                    }
                    // The image URL arrives as a path argument and is shown filling the screen; a
                    // tap pops back to the gallery.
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
                // The overlay draws above the article at z-index 30. It uses a 20 percent white
                // tint in dark theme and 20 percent black otherwise, and a tap on it hides it
                // without a ripple.
                if (isOverlayVisible.value) {
                    val overlayColor = if (isOverlayVisible.value) {
                        if (isDarkTheme) Color.White.copy(alpha = 0.2f) else Color.Black.copy(alpha = 0.2f)
                    } else {
                        getAdaptedColor(firstStory.documentStyle?.backgroundColor, isDarkTheme)
                    }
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
                        // The slider starts from the stored scale. Each new scale is written back
                        // through setNewFontSize, the same store that getNewFontSize reads near
                        // the top of this function.
                        FontSizeSlider(
                            scrollOffset,
                            { newScale ->
                                scrollOffset = newScale
                                UserPrefs.getInstance(context).setNewFontSize(scrollOffset)
                            },
                            Modifier.wrapContentSize()
                        )
                    }
                }
            } else {
                // Shown when the story list is empty.
                Text("Error: No Data available")
            }
        }
    }

    // Reports whether the list is currently being scrolled
    LaunchedEffect(scrollState) {
        // collectLatest forwards each change of isScrollInProgress, so the caller gets true when a
        // drag or fling starts and false when it ends.
        snapshotFlow { scrollState.isScrollInProgress }
            .collectLatest { isScrolling(it) }
    }
}
// Accessors for Int/Double state holders
private fun readIntState(state: MutableState<Int>): Int = state.value
private fun writeIntState(state: MutableState<Int>, value: Int) { state.value = value }
private fun readDoubleState(state: MutableState<Double>): Double = state.value
private fun writeDoubleState(state: MutableState<Double>, value: Double) { state.value = value }

// Appends an HTML node as styled text; [index] is the item number used for <li> inside <ol>.
private fun AnnotatedString.Builder.appendHtmlNode(node: Node, index: Int = 1) {
    if (node is TextNode) {
        // Non-breaking spaces become plain spaces before entity decoding, so lines can wrap at
        // them.
        append(decodeHtmlEntities(node.text().replace("\u00a0", " ")))
        return
    }
    if (node is Element) {
        // Tags are matched by their jsoup tag name. Any other tag, such as div or span, adds no
        // style and only recurses into its children.
        when (node.tagName()) {
            "p" -> {
                // A paragraph holding bold text gets no trailing line break
                val hasBold = node.childNodes().any { it.nodeName() == "strong" || it.nodeName() == "b" }
                node.childNodes().forEach { child ->
                    appendHtmlNode(child)
                }
                if (!hasBold) {
                    append("\n")
                }
            }
            "u" -> withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                node.childNodes().forEach { child ->
                    appendHtmlNode(child)
                }
            }
            "br" -> append("\n")
            "a" -> {
                // The href is attached under the tag URL over the link's text range, so a click
                // handler can look it up by character position. node.text() flattens the link's
                // children, so any formatting inside the link is dropped. withStyle pops its own
                // style first, and pop then closes this annotation.
                pushStringAnnotation("URL", node.attr("href"))
                withStyle(SpanStyle(color = Color.Blue, textDecoration = TextDecoration.Underline)) {
                    append(node.text())
                }
                pop()
            }
            "ol" -> {
                // Numbers count only element children, so whitespace text between items does not
                // advance them: <ol> <li>A</li> <li>B</li></ol> gives "1. A" and "2. B".
                var itemIndex = 1
                node.childNodes().forEach { child ->
                    appendHtmlNode(child, itemIndex)
                    if (child is Element) {
                        itemIndex++
                    }
                }
            }
            "li" -> {
                // The number comes from the caller. A <li> under <ul>, or under any parent other
                // than <ol>, gets the default 1, so each such item reads "1. ".
                append("$index. ")
                node.childNodes().forEach { child ->
                    appendHtmlNode(child)
                }
                append("\n")
            }
            "i", "em" -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                node.childNodes().forEach { child ->
                    appendHtmlNode(child)
                }
            }
            "b", "strong" -> withStyle(
                SpanStyle(
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily(Font(R.font.hindbold))
                )
            ) {
                node.childNodes().forEach { child ->
                    appendHtmlNode(child)
                }
            }
            else -> node.childNodes().forEach { child ->
                appendHtmlNode(child)
            }
        }
    }
}


/**
 * Null or blank input gives an empty string without parsing. Jsoup.parse wraps a fragment in html
 * and body elements, so walking the body's child nodes covers everything the caller passed, with
 * each top-level node starting at index 1.
 */
fun parseHtml(html: String?): AnnotatedString {
    if (html.isNullOrBlank()) return AnnotatedString("")
    return buildAnnotatedString {
        val doc = Jsoup.parse(html)
        doc.body().childNodes().forEach { node ->
            appendHtmlNode(node, 1)
        }
    }
}

/**
 * Receives the results of activities started through the launcher in MyAppContent.
 */
private fun handleActivityResult(result: ActivityResult) {
    result.data
}

/**
 * A component's own layout read as a shared layout: the same columns, document-margin flag,
 * minimum height and top and bottom margins.
 */
fun convertCustomLayout(layout: Component.Layouts.CustomLayout): ComponentLayout =
    ComponentLayout(
        layout.columnSpan, layout.columnStart, layout.ignoreDocumentMargin, layout.minimumHeight,
        layout.margin?.let { StoryModel.CustomLayout.Margin(bottom = it.bottom, top = it.top) }
    )

/**
 * Copies the same five values into a StoryModel.CustomLayout. A null margin stays null, and a
 * present one keeps only its top and bottom.
 */
fun toCustomLayout(customLayout: Component.Layouts.CustomLayout): StoryModel.CustomLayout {
    val minimumHeight = customLayout.minimumHeight
    val ignoreDocumentMargin = customLayout.ignoreDocumentMargin
    val margin = customLayout.margin
    val customMargin = if (margin != null) StoryModel.CustomLayout.Margin(bottom = margin.bottom, top = margin.top) else null
    return StoryModel.CustomLayout(customLayout.columnSpan, customLayout.columnStart, ignoreDocumentMargin, minimumHeight, customMargin)
}
/**
 * The stroke must be non-null, since its width is read with !!. Because padding comes first, then
 * the height, then the background, the margins sit outside the colour. With top 4, bottom 4 and
 * width 1, the box is 9 dp tall and only its middle 1 dp is coloured; the colour comes from
 * getAdaptedColor with the current system theme.
 */
@Composable
fun DivderView(
    component: Component.Stroke?,
    layout: ComponentLayout?
) {
    val color = getAdaptedColor(component?.color, isSystemInDarkTheme())
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = (layout?.margin?.top ?: 0).dp,
                bottom = (layout?.margin?.bottom ?: 0).dp
            )
            .height(component!!.width.dp)
            .background(color)
    )
}

/**
 * Returns null both when the key is absent and when the key maps to null.
 */
fun getComponentTextStyle(
    componentTextStyles: Map<String, StoryModel.CustomComponentStyle?>,
    key: String
): StoryModel.CustomComponentStyle? {
    return componentTextStyles[key]
}

var systemLocale = ""
var prevLocale = ""

/**
 * Draws one image component with margins taken from its layout. When the component's behavior type
 * is exactly "parallax", the graphics layer shifts the image down by scrollProgress, fades it and
 * scales its width. It also records the image's measured height in cachedDimen and its summed
 * margins in fontScale.
 */
@Composable
fun ImageLayoutView(
    component: StoryModel.Component.ComponentStyle.StyleObject,
    componentLayout: StoryModel.ComponentLayout?,
    scrollProgress: Float,
    currentComponent: StoryModel.Component
) {
    val context = LocalContext.current
    val url = component.fillStyle.url
    val width = component.fillStyle.width
    val height = component.fillStyle.height
    // Computed but not used further
    val screenHeight = if(height!=null){
        if ((component.fillStyle.height ?: 0) > 100){
            (0.80f * (height ?: 0)).dp
        }else{
            height.dp
        }
    }else{
        100.dp
    }
    val configuration = LocalConfiguration.current
    var imageBaseFactor = 1f
    var parallaxFactor = 0f

    if(currentComponent.behavior?.type == "parallax"){
        // Adjust base multiplier depending on screen orientation
        imageBaseFactor = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            1.5f // for landscape
        } else {
            2.5f  // for portrait
        }
        // In portrait with a behavior factor of 2, the parallax factor is 2.5 * 2 = 5. A missing
        // factor counts as 1, so landscape then gives 1.5.
        parallaxFactor = (imageBaseFactor * (currentComponent.behavior?.factor ?: 1f))
    }

    // A missing layout, margin or side falls back to 10 dp, not 0. Top 8 with no bottom gives 8
    // and 10, so fontScale becomes 18.dp.
    val marginTop = componentLayout?.margin?.top?.plus(0) ?: 10
    val marginBottom = componentLayout?.margin?.bottom?.plus(0) ?: 10

    val totalDp = (marginTop + marginBottom).dp
    fontScale=totalDp
    // Both sizes must be known, and the box takes the given width and height.
    val imageModifier = if (width != null && height != null) {
        println("width & height -> $width , $height")
        // Width 320 and height 180 give a fixed 320 x 180 dp box.
        Modifier
            .size(width.dp, height.dp)
    } else {
        // If either size is null, the image fills the available width and takes its height from
        // the loaded content.
        Modifier.fillMaxWidth()
    }
    // graphicsLayer comes before padding, so the margins move and fade along with the image.
    // onSizeChanged comes after padding, so cachedDimen gets the inner height without the margins;
    // 300 px becomes 300.dp.
    val modifier = Modifier
        .wrapContentHeight()
        .graphicsLayer {
            if (currentComponent.behavior?.type == "parallax") {
                translationY = scrollProgress
                // remainingHeight clamps whatever mapRange returns to 0..1, so alpha stays between
                // 1 and 0.1. A progress of 0.5 gives 1 + (0.1 - 1) * 0.5 = 0.55.
                alpha = remainingHeight(
                    mapRange((parallaxFactor *scrollProgress).toFloat(),0f,500f,0f,1f),
                    1f,
                    0.1f
                )
                scaleX = mapRange(scrollProgress,0f,500f,1f,1.1f)
            }
        }
        .padding(top = marginTop.dp, bottom = marginBottom.dp)
        .onSizeChanged { size ->
            cachedDimen=size.height.   dp
            println("Actual image size: width = ${size.width}, height = ${size.height}")
        }


    // The placeholder drawable shows while the image loads, and the memory cache is enabled. On
    // success, onImageSuccess logs the drawable's intrinsic size.
    Box(modifier = modifier) {
        val request = ImageRequest.Builder(context)
            .data(url)
            .crossfade(true)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .run {
                placeholder(R.drawable.stories_thumb_placeholder)
            }
            .build()

        AsyncImage(
            model = request,
            contentDescription = null,
            contentScale = ContentScale.Fit,
            onSuccess = { result ->
                onImageSuccess(result)
            },
            modifier = imageModifier
        )
    }
}


/**
 * Returns isFirstLoad, which starts true.
 */
fun isVisible():Boolean{
    return isFirstLoad
}

/**
 * Returns null until some caller assigns translatedArticle.
 */
fun getTranslatedArticleDetails() = translatedArticle

/**
 * The value left between [start] and [end] at [progress] (0 to 1, clamped): 1f at 0 progress
 * and 0.1f at full progress for the parallax fade.
 */
fun remainingHeight(progress: Float, start: Float, end: Float): Float =
    start + (end - start) * progress.coerceIn(0f, 1f)

/** Logs the loaded image's size. */
private fun onImageSuccess(result: AsyncImagePainter.State.Success) {
    // The intrinsic sizes read -1 when the drawable has none, such as a plain colour drawable.
    val drawable = result.result.drawable
    Log.d("ArticleScreenView", "image loaded: ${drawable.intrinsicWidth} x ${drawable.intrinsicHeight}")
}
