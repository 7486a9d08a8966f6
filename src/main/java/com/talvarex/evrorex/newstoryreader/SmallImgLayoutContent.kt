/*
 * Shows a remote image for a small-image layout through Coil's AsyncImage, scaled to fit its
 * bounds. On each composition, the request is built from the current Android context, with
 * crossfade, memory caching and a placeholder while loading. The style and both caller-owned
 * MutableIntState values reach this class only to be handed to ImageSizingCallback as the request
 * listener.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talvarex.evrorex.R

class SmallImgLayoutContent (
    private val url: String,
    private val style: StoryModel.Component.ComponentStyle.StyleObject,
    private val firstState: MutableIntState,
    private val secondState: MutableIntState
) {

    @Composable
    fun renderContent() {
        val imageRequest = ImageRequest.Builder(LocalContext.current)
            .data(url)
            .crossfade(true)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .placeholder(R.drawable.stories_thumb_placeholder)
            .listener(ImageSizingCallback(style, firstState, secondState))
            .build()

        AsyncImage(
            model = imageRequest,
            contentDescription = null,
            contentScale = ContentScale.Fit
        )
    }
}
