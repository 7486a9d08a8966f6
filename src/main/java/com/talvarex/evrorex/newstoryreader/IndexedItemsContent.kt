/*
 * Draws one row of the related-stories list by choosing a view for the type of the item at that
 * index. Title items get plain views. Image and ad items receive a position computed by
 * countAdItems from the shared state list, plus a listener that opens an article at that position
 * from either positionState or indexState. The items list must be the same one whose size set the
 * row count, since rows index into it directly.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import app.database.MagazineDatabase
import app.story.IndexedAdItem
import app.story.IndexedImageItem
import app.story.MoreStoriesTitle
import app.story.RelatedStoriesTitle
import app.story.StoryListItem
import com.talvarex.evrorex.fragment.ArticleWebViewLayout
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.UserDetails

internal class IndexedItemsContent(
    private val items: List<StoryListItem>,
    private val state: MutableState<List<Any>>,
    private val user: UserDetails,
    private val database: MagazineDatabase,
    private val context: Context,
    private val openListener: ArticleWebViewLayout.ArticleOpenListener,
    private val positionState: MutableState<List<Articles>>,
    private val indexState: MutableState<List<Articles>>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        renderItem(index)
    }

    @Composable
    fun renderItem(index: Int) {
        // An out-of-range index throws, and an item matching none of the branches draws nothing.
        when (val item = items[index]) {
            is MoreStoriesTitle -> MoreTitleView(
                LocalContext.current,
                item,
                FavouriteUpdateAction(user, database, context)
            )

            is IndexedImageItem -> {
                // Reading state.value here makes the row recompose when that state changes. The
                // same value is both the displayed position and the listener's position.
                val i = countAdItems(state.value, index)
                MoreStoryComposeView(
                    LocalContext.current, item,
                    i,
                    OpenArticleAtPositionListener(
                        context = context,
                        articleListener = openListener,
                        articles = positionState,
                        position = i
                    )
                )
            }

            is RelatedStoriesTitle -> RelatedTitleView(LocalContext.current, item)
            is IndexedAdItem -> {
                // Unlike the image branch, the listener here reads indexState.
                val adsBefore = countAdItems(state.value, index)
                RelatedStoryItemsView(
                    LocalContext.current, item,
                    adsBefore,
                    OpenArticleAtIndexListener(
                        context = context,
                        articleListener = openListener,
                        articles = indexState,
                        position = adsBefore
                    )
                )
            }
        }
    }
}
