package com.talvarex.evrorex.newstoryreader

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import coil.compose.AsyncImage
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.TranslatedArticleDetails
import com.talvarex.evrorex.utils.AnalyticsConfig
import com.talvarex.evrorex.utils.PreferenceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

@Composable
fun getAdaptedColors(
    backgroundColor: String?,
    isDarkMode: Boolean,
    themeStyle: StoryModel.CustomComponentStyle.ComponentThemeStyle?
): Color {
    // A theme style takes precedence over backgroundColor; when one is given, a missing colour for
    // the current mode gives Transparent and nothing is inverted.
    return if (themeStyle != null) {
        val color = if (isDarkMode) {
            // Throws if the theme colour object is present but its hexColor is null.
            themeStyle.darkBackGroundColor?.let { colorFromHex(it.hexColor!!) }
        } else {
            themeStyle.lightBackGroundColor?.let { colorFromHex(it.hexColor!!) }
        }
        color ?: Color.Transparent
    } else {
        // Without a theme, an absent backgroundColor falls back to black, which is then inverted
        // in dark mode.
        val color = backgroundColor?.let { colorFromHex(it) }
        val baseColor = color ?: Color.Black
        if (isDarkMode) invertColor(baseColor) else baseColor
    }
}


fun getArticleCache() = articleCache

private val articleCache = RoundedCornerShape(16.dp)

@Composable
fun SmallImgLayout(
    style: StoryModel.StoryComponent.ComponentStyle.StyleObject,
    gridSpec: StoryModel.GridSpec?, compStyle: StoryModel.CustomComponentStyle?, component: StoryModel.StoryComponent,
    fontScale: Double,

    ) {
    val imageUrl = style.fill.imageUrl
    // Throws if the component has no text.
    val html = component.text!!
    // Markup is flattened to plain text, so links and inline styling in the HTML are not shown.
    val plainText = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
    val mContext = LocalContext.current
    val newFontScale = PreferenceStore.getInstance(mContext).getNewFontSize()
    LaunchedEffect(newFontScale) {
        Log.d("@@@", "TextLayoutView:fontscale $newFontScale")
    }
    val isDarkTheme = isSystemInDarkTheme()
    val shape = RoundedCornerShape(16.dp)
    rememberUpdatedState(FontProvider.getFontFamily(compStyle?.fontName ?: "") ?: FontFamily.Default)
    val textStyle = getComponentTextStyle(compStyle, newFontScale, isDarkTheme)
    // Null when no alignment is set; only an exact "left" places the image at TopStart, and
    // anything else, null included, uses TopEnd.
    val left = style.fill.alignment?.equals("left")
    // Never reassigned here, so the image card is always 50 by 50 dp before padding.
    val imageHeight by remember { mutableIntStateOf(50) }
    val imageWidth by remember { mutableIntStateOf(50) }


    Column {
        FlowingText(
            plainText,
            Modifier
                .fillMaxWidth()
                .padding(
                    start = 10.dp,
                    top = (gridSpec?.padding?.top ?: 10).dp,
                    bottom = (gridSpec?.padding?.bottom ?: 10).dp
                ),
            if (left == true) ObstacleAlignment.TopStart else ObstacleAlignment.TopEnd,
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

fun getComponentLayout(componentLayouts: Map<String, StoryModel.GridSpec>, key: String): StoryModel.GridSpec? {
    return componentLayouts[key]
}

/**
 * For example, level 2 with scale 1.2 gives 60sp, and a null or unknown level with scale 1 gives
 * 30sp.
 */
fun getTitleFontSize(level: Int?, scale: Float): TextUnit {
    val minSize = 10.0f
    val size = when (level) {
        1 -> scale * 35.0f
        2 -> scale * 50.0f
        3 -> scale * 74.6f
        else -> scale * 30.0f
    }
    // minSize replaces only zero or negative results; small positive sizes pass through unchanged.
    return (if (size > 0.0f) size else minSize).sp
}

private var fontScale: Float = 0f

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

private fun getIntState(state: MutableIntState): Int {
    return state.intValue
}

private fun setIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setExpandedState(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}

private fun updateStates(
    state: MutableState<Boolean>,
    flag: MutableState<Boolean>,
    index: MutableState<Int>,
    function: (Boolean, Int) -> Unit,
    changed: MutableState<Boolean>,
    value: Boolean,
    position: Int
) {
    // Order matters: a position above 10 clears both flags, but a true value then sets flag again,
    // so flag ends true whenever value is true.
    if (position > 10) {
        state.value = false
        flag.value = false
    }
    if (value) {
        flag.value = true
    }
    index.value = position
    // The callback runs before changed is updated, so it still sees the previous changed value.
    function(value, position)
    changed.value = value
}

private fun ignoreChange(value: Boolean) {

}

var currentArticle: GetArticle? = null
fun getContent() = content

private var content = ""
var articleSubtitle = ""
var articleAuthor = ""
var articleDate = ""
private var isFirstLoad = true


var articleTitle = ""
var articleUrl = ""
var currentAuthor = ""

var translatedArticle: TranslatedArticleDetails? = null

private fun handleActivityResult2(result: ActivityResult) {
    result.resultCode
}

private fun launchLoginIfNeeded(
    annotatedString: AnnotatedString,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    offset: Int
) {
    // Equal start and end select annotations covering that single offset; only the first "LOGIN"
    // annotation is checked.
    val annotation = annotatedString.getStringAnnotations("LOGIN", offset, offset).firstOrNull()
    if (annotation?.item == "login") {
        val intent = Intent(context, LoginNewActivity::class.java)
        launcher.launch(intent)
    }
}

private suspend fun fetchDetailedArticle(articles: Articles): GetArticle? {
    val apiServices = ApiClientFactory().articlesService()
    // HTTP and all other failures are logged and turned into null, so callers only see a missing
    // article.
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
            val url = articles.translatedUrl.replace(baseUrl, "").replace("_schema", "")
            // A null response is thrown here so that the catch below turns it into the same null
            // result as any other failure.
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
