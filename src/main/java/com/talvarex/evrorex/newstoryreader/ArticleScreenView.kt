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
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.TranslatedArticleDetails
import com.talvarex.evrorex.newstoryreader.StoryModel.Component
import com.talvarex.evrorex.newstoryreader.StoryModel.Component.StoryItem
import com.talvarex.evrorex.newstoryreader.StoryModel.ComponentLayout
import kotlinx.serialization.json.Json

var currentArticle: GetArticle? = null
var translatedArticle: TranslatedArticleDetails? = null
var articleTitle  = ""
var articleUrl  = ""
var currentAuthor : String = ""
var articleSubtitle = ""
var content: String = ""
var articleAuthor: String? = ""
var articleDate: String? = ""
var isFirstLoad = true

private var cachedItems = ArrayList<Any>()
private var cachedSpans = ArrayList<Any>()
private val articleCache = RoundedCornerShape(16.dp)
private var cachedDimen: Dp = 0.dp
private var fontScale = 0.dp

/**
 * Unknown keys are skipped, and missing nullable fields decode as null.
 */
@kotlinx.serialization.ExperimentalSerializationApi
private val defaultValue  = Json (builderAction = {
    this.ignoreUnknownKeys = true
    this.explicitNulls = false
})

@Composable
fun MosaicImageLayoutView(
    navController: NavController,
    list: List<StoryItem>?,
    layout: ComponentLayout?) {
    // Indexes 0, 1 and 2 are read below, so a null list or one with fewer than three items draws
    // nothing at all.
    if(list.isNullOrEmpty() || list.size<3){
        return
    }
    // A missing layout or margin gives 0, so no vertical padding is added.
    val m=layout?.margin?.top ?:0
    val m1=layout?.margin?.bottom ?: 0
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = m.dp,
                end = 0.dp,
                bottom = m1.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val context = LocalContext.current

        // The lead image spans the top at 200dp high; only this request sets the memory cache
        // policy explicitly.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(list[0].imageUrl)
                .crossfade(true)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .build(),
            contentDescription = list[0].caption,
            modifier = Modifier
                .height(200.dp)
        )

        Spacer(modifier = Modifier.height(5.dp))
        // The two images below sit side by side, 140dp + 5dp + 140dp = 285dp wide.
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            AsyncImage(
            model = ImageRequest.Builder(context)
                .data(list[1].imageUrl)
                .crossfade(true)
                .build(),
            contentDescription = list[1].caption,
            modifier = Modifier
                .height(150.dp)
                .width(140.dp),
            contentScale = ContentScale.Crop)

            // A null caption becomes an empty description here, unlike the second image.
            AsyncImage(
            model = ImageRequest
                .Builder(context)
                .data(list[2].imageUrl)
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


@Composable
fun addStickyDivider(components: List<Component>, storyModelClass: StoryModel) {

    components.forEach { item ->
        var compLayout :ComponentLayout? =null
        // A key is looked up in the model's shared layouts and a custom layout is converted; any
        // other kind leaves the layout null.
        when (val layoutData = item.layouts) {
            is Component.Layouts.LayoutKey -> {

                compLayout = getComponentLayout(storyModelClass.componentLayouts, layoutData.key)

            }
            is Component.Layouts.CustomLayout -> {
                compLayout = convertCustomLayout(layoutData)

            }
            else -> {}
        }

        // With no layout, the margin is not ignored, so the 25dp side padding applies.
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

        // Padding comes before the background, so the 25dp sides stay uncoloured. The colour
        // follows the system dark setting, not an app theme.
        Row(modifier = paddingModifier.then(
            Modifier.background(if (isSystemInDarkTheme()) Color.Black else Color.White))){
            DivderView(item.altText, compLayout)
        }

    }
}
