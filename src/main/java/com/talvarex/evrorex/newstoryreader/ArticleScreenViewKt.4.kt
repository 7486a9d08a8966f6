package com.talvarex.evrorex.newstoryreader

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.talvarex.evrorex.fragment.ArticleWebViewLayout
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.TranslatedArticleDetails
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.ArticlePagerAdapter
import com.talvarex.evrorex.ArticleViewCallback
import com.talvarex.evrorex.newstoryreader.StoryModel.CustomComponentStyle
import com.talvarex.evrorex.newstoryreader.StoryModel.GridSpec
import com.talvarex.evrorex.newstoryreader.StoryModel.StoryComponent
import com.talvarex.evrorex.newstoryreader.StoryModel.StoryComponent.ComponentStyle.StyleObject
import com.talvarex.evrorex.utils.PreferenceStore
import com.talvarex.evrorex.utils.Stopwatch
import config.DefaultValue
import db.DbHelper
import kotlin.Lazy

/**
 * These are file-level and shared by every caller in the process.
 */
private  var article : GetArticle?=null;
private  var translatedArticleDetails : TranslatedArticleDetails?=null
private var currentText = ""
private var currentFontName = ""
private val defaultValue: DefaultValue? =null
/**
 * Reports the article id first, then sets flagState, then marks the click.
 */
private fun handleArticleClick(
    function: (Boolean, String) -> Unit,
    articles: Articles,
    flagState: MutableState<Boolean>,
    clickedState: MutableState<Boolean>,
    flag: Boolean
) {
    function(true, articles.artid)
    flagState.value = flag
    clickedState.value = true
}
private fun readIntState(state: MutableIntState): Int {
    return state.intValue
}
/**
 * Returns the bounds height of "A" in pixels. textSize is applied as a raw Paint size.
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
 * The logger is the effect's result, so its disposal runs when the effect leaves composition or
 * its keys change.
 */
private fun DisposableEffectScope.createArticleEffect(articles: Articles, db: DbHelper, details: UserDetails?, stopwatch: Stopwatch, lazy: Lazy<PreferenceStore>): DisposableEffectResult =
    ReadStatsLogger(articles, db, details, stopwatch, lazy)
private fun setIntState2(state: MutableIntState, value: Int) {
    state.intValue = value
}
fun getCurrentFontName(): String{
    return currentFontName
}
@Composable
private fun renderArticleItem(
    str: String,
    isTablet: Boolean,
    articles: Articles,
    coverListener: ArticleWebViewLayout.CoverListener?,
    zoomLevel: Int,
    viewCallback: ArticleViewCallback,
    openListener: ArticleWebViewLayout.ArticleOpenListener?,
    position: Int,
    adapter: ArticlePagerAdapter?,
    restore: Boolean,
    userButtonCallback: (Boolean, String?) -> Unit,
    articleOpenListener: (Boolean, String?) -> Unit,
    fontSelectCallback: (Int) -> Unit,
    fontSizeCallback: (Int) -> Unit,
    dropcapClicked: (Boolean, String) -> Unit,
    articleSelectionCallback: (Boolean, String) -> Unit,
    articleView: String?,

    ) =
    ArticleScreenView(
        str = str,
        isTablet = isTablet,
        articles = articles,
        callback = coverListener,
        ZoomLevel = zoomLevel,
        callback1 = viewCallback,
        callback2 = openListener,
        position = position,
        adapter = adapter,
        restore = restore,
        userButtonCallback = userButtonCallback,
        articleOpenListener = articleOpenListener,
        fontSelectCallback = fontSelectCallback,
        fontSizeCallback = fontSizeCallback,
        dropcapClicked = dropcapClicked,
        articleSelectionCallback = articleSelectionCallback,
        articleview = articleView
    )
@Composable
private fun renderSection(
    styleObject: StyleObject,
    gridSpec: GridSpec,
    customStyle: CustomComponentStyle,
    component: StoryComponent,
    scale: Double
) = SmallImgLayout(styleObject, gridSpec, customStyle, component, scale)
fun getDefaultValue(): DefaultValue? {
    return defaultValue;
}
private fun getPreferences(context: Context) =
    PreferenceStore.getInstance(context)
@Composable
fun drawTextLayout(component: StoryComponent, customStyle: CustomComponentStyle?, gridSpec: GridSpec?, flag: Boolean, fontScale: Float) {
    val context = LocalContext.current
    // Keyed on fontScale, so the log runs on first composition and again only when the scale
    // changes.
    LaunchedEffect(fontScale) {
        Log.d("@@@", "TextLayoutView:font scale $fontScale")
    }
    val isDarkTheme = isSystemInDarkTheme()
    val textSize = getTextSize(
        customStyle?.dropCapStyle?.numberOfLines,
        fontScale
    )

    val dropCapSpan = customStyle?.dropCapStyle?.let { dropCapStyle ->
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
    // The identifier holds the component's HTML or text, and a null identifier throws here.
    val str = component.identifier!!
    Log.d("@@@", "TextLayoutView:value " + component.identifier)
    if (dropCapSpan != null) {
        // The HTML is flattened to plain text here, so links and styling are lost for components
        // with a drop cap, unlike the non-drop-cap branch below.
        val firstChar =
            HtmlCompat.fromHtml(str, 63).toString()
        val characterCount = customStyle?.dropCapStyle?.numberOfCharacters ?: 1
        val dropCapText = firstChar.take(characterCount)
        val remainingText = firstChar.drop(characterCount)
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            // The first letter is drawn as the drop cap next to the rest of the text
            DropCapText(
                text = if(firstChar.length>1)firstChar.substring(1,firstChar.length) else "",
                modifier = Modifier
                    .padding(
                        start=0.dp,
                        end=0.dp,
                        top=gridSpec?.margin?.top?.toFloat()?.dp ?: 5.dp,
                        bottom = gridSpec?.margin?.bottom?.dp ?: 5.dp
                    ),
                style = defaultTextSpan
            ) {
                // The parsed text must hold at least one character, or substring(0,1) throws.
                Text(
                    text = firstChar.substring(0,1),
                    modifier = Modifier
                        .padding(end = 10.dp),
                    style = dropCapSpan
                )
            }
        }

    } else {
        val htmlText = parseHtml(str)
        // Only "html" components keep the parsed annotations; other components are shown with
        // entities decoded as plain text. The click handler always resolves offsets against
        // htmlText.
        val plainText = if (component.componentId == "html") htmlText else AnnotatedString(decodeHtmlEntities(str))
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
fun findHeaderComponent(childCount: Int, index: Int, component: StoryComponent): StoryComponent {
    // Each call goes down one level, so the recursion depth never exceeds the tree depth. It stops
    // at a component with no children or with the "header" layout.
    val components: ArrayList<StoryComponent>? = component.components
    return if (!components.isNullOrEmpty()) {
        if (component.layout != "header") {
            // index must be below components.size. The index passed on is reused inside the chosen
            // child's own list, so that child must have more entries or be a leaf or header.
            val arrayList: ArrayList<StoryComponent>? = components[index].components
            val size: Int = arrayList?.size ?: 0
            val nextIndex = index + 1
            // This wraps round to the first child. For example, index 2 of 3 children moves into
            // child 0 with index 0, and index 0 of 3 moves into child 1 with index 1.
            if (nextIndex == components.size) findHeaderComponent(size, 0, components[0])
            else findHeaderComponent(
                size,
                nextIndex,
                components[nextIndex]
            )
        } else component
    }else component
}
private fun getPreferencesValue(lazy: Lazy<PreferenceStore>) =
    lazy.value
private fun getFontFamily(state: State<FontFamily>) =
    state.value
fun getCurrentText(): String{
    return currentText;
}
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
        // The 300 ms fade-out plays when the visible flag turns false.
        AnimatedVisibility(
            visible = getFlagValue(visible),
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
