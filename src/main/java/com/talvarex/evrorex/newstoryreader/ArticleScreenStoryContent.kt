/*
 * Draws a story's closing list item: a tinted gradient strip, raised over the content above, with
 * the subscribe item drawn over it. The subscribe action is sent to the callback's share request.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.talvarex.evrorex.ArticleViewCallback
import com.talvarex.evrorex.compose.components.SubscribeGoldItem

@Composable
fun LazyItemScope.ArticleScreenStoryContent(
    story: StoryModel,
    isDark: Boolean,
    callback: ArticleViewCallback,
    customUrlLabel: String,
) {
    // The story's background colour, adapted for dark or light mode; with no documentStyle a null
    // colour goes to getAdaptedColor, which picks the result.
    val accentColor = getAdaptedColor(story.documentStyle?.backgroundColor, isDark)

    // The outer Box stacks its children, so the subscribe item is drawn after the gradient strip
    // and over it.
    Box {
        // Gradient fading into the story background, shifted up over the content above
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .zIndex(0f)
                .graphicsLayer { translationY = -300f }
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            accentColor.copy(alpha = 0.2f),
                            getAdaptedColor(story.documentStyle?.backgroundColor, isDark)
                        ),
                        startY = 0f,
                        endY = 200F
                    )
                )
        ) {
            // The empty Text only gives the strip its 300 dp height. The gradient goes from 20%
            // alpha at the top to the full colour at 200 px, and holds that colour below.
            Text(text = "", modifier = Modifier.height(300.dp))
        }
        // customUrlLabel is passed straight through to the subscribe item.
        SubscribeGoldItem(onSubScribeNow = { callback.onShareRequested() }, customUrlLabel)
    }
}
