package com.talvarex.evrorex.newstoryreader

import android.content.res.Configuration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.GetArticle
import com.talvarex.evrorex.models.TranslatedArticleDetails

var currentArticle:GetArticle?=null
var isFirstLoad = true
private var translatedArticle: TranslatedArticleDetails? = null
var cachedDimen=0.dp
var fontScale=0.dp
var systemLocale = ""
var prevLocale = ""
var articleTitle=""
var articleUrl=""

@Composable
fun ImageLayoutView(
    component: StoryModel.Component.ComponentStyle.StyleObject,
    componentLayout: StoryModel.ComponentLayout?,
    scrollProgress: Float,
    currentComponent: StoryModel.Component
) {
    val context = LocalContext.current
    val url = component.fill.url
    val width = component.fill?.width
    val height = component.fill?.height
    // Computed but not used further
    val screenHeight = if(height!=null){
        if ((component.fill.height ?: 0) > 100){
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

    // A null name or any other type leaves the factors at 1 and 0 and skips the parallax
    // transform.
    if(currentComponent.name?.type == "parallax"){
        // Adjust base multiplier depending on screen orientation
        imageBaseFactor = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            1.5f // for landscape
        } else {
            2.5f  // for portrait
        }
        // With a factor of 1 in portrait this is 2.5, so the value passed for the fade is 2.5
        // times scrollProgress.
        parallaxFactor = (imageBaseFactor * (currentComponent.name?.factor ?: 1f))
    }

    // A missing layout or margin falls back to 10 on each side, so the default total is 20.dp.
    val marginTop = componentLayout?.margin?.top?.plus(0) ?: 10
    val marginBottom = componentLayout?.margin?.bottom?.plus(0) ?: 10

    val totalDp = (marginTop + marginBottom).dp
    // This file-level value is overwritten by every image composed, so it holds the last one's
    // margin sum.
    fontScale=totalDp
    // Both sizes must be known, yet only the width is used, giving a square box.
    val imageModifier = if (width != null && height != null) {
        println("width & height -> $width , $height")
        Modifier
            .size(width.dp)
    } else {
        Modifier.fillMaxWidth()
    }
    val modifier = Modifier
        .wrapContentHeight()
        .graphicsLayer {
            if (currentComponent.name?.type == "parallax") {
                translationY = scrollProgress
                alpha = remainingHeight(
                    lerp((parallaxFactor *scrollProgress).toFloat(),0f,500f,0f,1f),
                    1f,
                    0.1f
                )
                scaleX = lerp(scrollProgress,0f,500f,1f,1.1f)
            }
        }
        .padding(top = marginTop.dp, bottom = marginBottom.dp)
        .onSizeChanged { size ->
            cachedDimen=size.height.   dp
            println("Actual image size: width = ${size.width}, height = ${size.height}")
        }


    Box(modifier = modifier) {
        val request = ImageRequest.Builder(context)
            .data(url)
            .crossfade(true)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .run {
                // run returns the builder from placeholder, so the chain continues to build.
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


fun isVisible():Boolean{
    return isFirstLoad
}

fun getTranslatedArticleDetails() = translatedArticle
