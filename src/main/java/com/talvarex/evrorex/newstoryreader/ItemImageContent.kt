/*
 * Renders one story image from a lazy list. The item at the given index is loaded asynchronously
 * with Coil into a box of the fixed width and height, in dp.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale

class ItemImageContent(
    private val items: List<StoryModel.Component.Item>,
    private val width: Float,
    private val height: Float,
    private val layout : StoryModel.ComponentLayout?
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val sizeModifier = Modifier.width(width.dp).height(height.dp)
        // Only the layout's top and bottom margins become padding, and a null layout, margin or
        // side gives 0 dp. Because the padding comes after the size, it sits inside the fixed box
        // and shrinks the image area rather than enlarging the item.
        val paddedModifier = sizeModifier.padding(
            top = (layout?.margin?.top?.toFloat() ?: 0f).dp,
            bottom = (layout?.margin?.bottom?.toFloat() ?: 0f).dp
        )
        // Crop together with FILL scaling fills the box and cuts off any overflow, and the caption
        // is used as the content description.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(item.url)
                .crossfade(true)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .scale(Scale.FILL)
                .build(),
            contentDescription = item.caption,
            modifier = paddedModifier,
            contentScale = ContentScale.Crop
        )
    }

}
