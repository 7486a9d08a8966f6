/*
 * Shows an article thumbnail 250 dp tall, with a width read from a shared width state and capped
 * at 420 dp. The success callback stores the image's intrinsic size in the states, and Content
 * picks up the new width on recomposition.
 */
package com.talvarex.evrorex.compose.presentation.storiesforyou

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import com.talvarex.evrorex.compose.components.MAsyncImage
import com.talvarex.evrorex.models.Articles

class StoriesBigItemTabContent(
    val articles: Articles,
    val width: MutableFloatState,
    val height: MutableFloatState
) {

    @Composable
    fun Content() {
        MAsyncImage(
            modifier = Modifier
                .width(minOf((width.floatValue.dp), 420.dp))
                .height(250.dp),
            model = articles.thumb,
            onThumbSizeMeasured = { onThumbSizeMeasured(width, height, it) })
    }

    private fun onThumbSizeMeasured(
        width: MutableFloatState,
        height: MutableFloatState,
        it: AsyncImagePainter.State.Success,
    ) {
        // Only images wider than the 420 cap update the stored size
        if (it.painter.intrinsicSize.width > 420) {
            // A 300 px image leaves both states, and so the box width, at the values the caller
            // first supplied.
            width.floatValue = it.painter.intrinsicSize.width
            height.floatValue = it.painter.intrinsicSize.height
        }
    }
}
