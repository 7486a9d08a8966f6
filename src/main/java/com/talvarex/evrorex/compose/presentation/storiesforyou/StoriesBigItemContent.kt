/*
 * Shows an article thumbnail in a full-width box 210 dp tall and writes the loaded image's pixel
 * size back into two float states owned by the caller. Content reads the width state to choose the
 * scale mode. onThumbSizeMeasured writes both states once MAsyncImage reports a Success, so the
 * composable recomposes with the real size and the matching mode.
 */
package com.talvarex.evrorex.compose.presentation.storiesforyou

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import com.talvarex.evrorex.compose.components.MAsyncImage
import com.talvarex.evrorex.models.Articles

class StoriesBigItemContent(val articles: Articles,val width: MutableFloatState, val height: MutableFloatState) {

    @Composable
    fun Content() {
        MAsyncImage(
            modifier = Modifier
                .fillMaxWidth()
                .height(210.dp),
            model = articles.thumb,
            contentScale = if (width.floatValue > 500) ContentScale.Crop else ContentScale.Fit,
            onThumbSizeMeasured = { onThumbSizeMeasured(articles, width, height, it) })
    }

    private fun onThumbSizeMeasured(
        articles: Articles,
        width: MutableFloatState,
        height: MutableFloatState,
        it: AsyncImagePainter.State.Success,
    ) {

        width.floatValue = it.painter.intrinsicSize.width
        println("Width -> ${it.painter.intrinsicSize.width}  ,, ${articles.thumb}")
        height.floatValue = it.painter.intrinsicSize.height

    }
}
