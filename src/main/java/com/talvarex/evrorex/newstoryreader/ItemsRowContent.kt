/*
 * Draws one row of story elements by matching the element at the given index to a header,
 * related-topic or featured-magazine view. The featured view gets a click listener built from the
 * held context and the activity-result launcher. Element types with no branch draw an empty row.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import app.story.ListItemHeader
import app.story.StoryElement
import app.story.StoryElementFeaturedMagazine
import app.story.StoryElementRelatedTopic

internal class ItemsRowContent(
    private val elements: List<StoryElement>,
    private val articleId: String,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        renderItem(index)
    }

    @Composable
    fun renderItem(index: Int) {
        when (val element = elements[index]) {
            is ListItemHeader -> {
                StoryRelatedTitleView(LocalContext.current, element)
            }

            is StoryElementRelatedTopic -> {
                // A new StoryElementRelatedTopics is constructed every time this row composes, and
                // articleId is passed through to its view.
                StoryElementRelatedTopics().StoryElementRelatedView(
                    LocalContext.current,
                    element,
                    articleId
                )
            }

            is StoryElementFeaturedMagazine -> {
                // Its constructor and its call both take the current composition context.
                StoryElementFeaturedView(LocalContext.current).StoryFeaturedView(
                    LocalContext.current,
                    element,
                    ReadMagazineClickListener(context, launcher)
                )
            }

            else -> {
            }
        }
    }
}
