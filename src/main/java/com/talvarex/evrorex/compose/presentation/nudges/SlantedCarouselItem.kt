/*
 * Holds a list of image sources and one index. drawCard loads the image at that index with Coil
 * and crops it to fill the available space.
 */
package com.talvarex.evrorex.compose.presentation.nudges

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

class SlantedCarouselItem(private val items:List<String>, private val index: Int) {

    @Composable
    fun drawCard(card: ColumnScope) {
        // index must lie within items, or this lookup throws IndexOutOfBoundsException.
        AsyncImage(
            model = items[index],
            contentDescription = null, // decorative
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

    }
}
