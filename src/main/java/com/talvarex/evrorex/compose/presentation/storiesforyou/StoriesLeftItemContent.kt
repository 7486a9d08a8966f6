/*
 * Shows an article thumbnail in a fixed 125 dp square and records the loaded image's intrinsic
 * size in states owned by the caller. Content reads the width state to choose the scale mode. Each
 * size that onThumbSizeMeasured writes after a Success recomposes Content with the matching mode.
 */
package com.talvarex.evrorex.compose.presentation.storiesforyou

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import com.talvarex.evrorex.compose.components.MAsyncImage
import com.talvarex.evrorex.models.Articles

class StoriesLeftItemContent(val articles: Articles,val width: MutableFloatState, val height: MutableFloatState) {
    @Composable
    fun Content() {
        MAsyncImage(
            modifier = Modifier
                .width(125.dp)
                .height(125.dp),
            model = articles.thumb,
            contentScale = if (width.floatValue < 500) ContentScale.Fit else ContentScale.Crop,
            onThumbSizeMeasured = { onThumbSizeMeasured(width, height, it) })
    }

    private fun onThumbSizeMeasured(
        width: MutableFloatState,
        height: MutableFloatState,
        it: AsyncImagePainter.State.Success,
    ) {
        width.floatValue = it.painter.intrinsicSize.width
        height.floatValue = it.painter.intrinsicSize.height
    }
}
