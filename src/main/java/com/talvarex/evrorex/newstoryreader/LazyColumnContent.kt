/*
 * Builds the story screen as a navigation destination: one LazyColumn with a sticky header of
 * pinned components, a row per story component, an optional offer card, either the article toggle
 * with story content or possibly a user item, the story element cards, and finally the
 * de-duplicated related items. Row bodies come from ListItemsContent, ItemsRowContent and
 * IndexedItemsContent, each indexing into the same list whose size sets its row count.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.mutableStateOf
import com.talvarex.evrorex.compose.components.SubscribeCancelItem
import androidx.compose.ui.platform.LocalContext
import com.talvarex.evrorex.utils.UserPrefs
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.story.StoryElement
import app.story.StoryListItem
import app.database.MagazineDatabase
import com.talvarex.evrorex.ArticleViewCallback
import com.talvarex.evrorex.fragment.ArticleWebViewLayout
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.CampaignSkuUtils
import com.talvarex.evrorex.utils.CouponDateHelper

internal class LazyColumnContent(
    private val story: StoryModel,
    private val darkMode: Boolean,
    private val listState: LazyListState,
    private val navController: NavController,
    private val fontScaleState: State<Float>,
    private val articleDate : String,
    private val callback: ArticleViewCallback,
    private val position : Int,
    private val showStoryActions : Boolean,
    private val lazyIndex : MutableState<Int>,
    private val onStateChanged : (Boolean) -> Unit,
    private val articleId : String,
    private val database: MagazineDatabase ,
    private val user : UserDetails ,
    private val context : Context,
    private val showMoreStories : MutableState<Boolean>,
    private val elements : List<StoryElement>,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val relatedItems : ArrayList<StoryListItem>,
    private val adItemsState : MutableState<List<Any>>,
    private val positionState : MutableState<List<Articles>>,
    private val openListener: ArticleWebViewLayout.ArticleOpenListener,
    private val indexState : MutableState<List<Articles>>,
    private val adIndexState : MutableState<List<Int>>,
    private val adCountState : MutableState<List<Int>>,
    private val heightState : MutableState<Int>
): @Composable (AnimatedVisibilityScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        contentScreen(animatedVisibilityScope, backStackEntry)
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun contentScreen(animatedVisibilityScope: AnimatedVisibilityScope, backStackEntry: NavBackStackEntry) {
        // The background colour is resolved from the document style; a null documentStyle passes
        // nulls for both the colour and the theme style.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .background(getAdaptedColors(story.documentStyle?.backgroundColor, darkMode, story.documentStyle?.componentThemeStyle)),
            state = listState
        ) {

            // adIndexState supplies the component indexes shown in the pinned header.
            stickyHeader { ArticleHeader(story, adIndexState) }

            val components = story.components ?: emptyList()
            // A null component list yields zero rows. ItemKeyLambda returns null for every index,
            // so all component rows share one content type, and one ListItemsContent call supplies
            // every row's body.
            items(components.size, contentType = ItemKeyLambda( components ), itemContent = ListItemsContent(components, story, navController,
               listState, adCountState,adIndexState, fontScaleState, heightState)
            )

            // The offer card appears only for a non-zero date whose description is exactly "within
            // date". The second check is skipped when the first fails.
            if (CouponDateHelper.isNonZeroDate(articleDate) && CouponDateHelper.describeDate(articleDate) == "within date") {
               item{ActionItem(callback, articleDate)}
            }
            if (position == 0 && !showStoryActions) {
                // The toggle row switches at 10: lazyIndex 11 shows the Off variant, while 10 or
                // less shows the On variant.
                if (lazyIndex.value > 10) {
                    item {
                        ArticleScreenItemOff(lazyIndex, onStateChanged)
                    }
                } else {
                    item {
                        ArticleScreenItemOn(lazyIndex, onStateChanged)
                    }
                }

               item { ArticleScreenStoryContent(story, darkMode, callback, articleId) }
            } else if (((database.isFreeTrialActive(user.uuID, "1")
                        && AppUtils.isIndianCurrency(context))
                        || (CampaignSkuUtils.isCampaignActive(context)) && !database.hasActiveGoldAccess(user.uuID ,"1"))) {
                // Because && binds tighter than ||, this reads (free trial and Indian currency) or
                // (campaign active and no gold access). An active free trial with Indian currency
                // therefore shows the user item even with gold access.
                item { ArticleScreenUserItem(user, database, callback) }
            }

            // When position is 0, element cards appear only while showMoreStories is true; other
            // positions always show them.
            if (position == 0 && !showMoreStories.value) {
                // Don't show any story cards
            } else {
                val elementContentType: (StoryElement) -> Any? = { null }
                // Every element row reports a null content type, and each row builds a fresh
                // ItemsRowContent over the whole list.
                items(elements.size, contentType = { index -> elementContentType(elements[index]) },
                    itemContent = { ItemsRowContent(elements, articleId, context, launcher).renderItem(it) }
                )
            }

            // distinct keeps the first of each equal item in order, so [a, b, a] yields two rows.
            // The same de-duplicated list goes to IndexedItemsContent, so the indexes line up.
            val distinctItems = relatedItems.distinct()
            items(distinctItems.size, contentType = ItemTypeLambda( distinctItems), itemContent = { IndexedItemsContent(
                distinctItems, adItemsState, user, database, context, openListener, positionState, indexState ).renderItem(it) }
            )
        }
    }
}

/** The list's sticky header: the story's divider rows at the pinned component indexes. */
@Composable
internal fun ArticleHeader(story: StoryModel, stickyIndexes: MutableState<List<Int>>) {
    val components = story.components ?: emptyList()
    // Indexes outside the component list are dropped: with three components, [0, 5] pins only the
    // first.
    val pinned = stickyIndexes.value.mapNotNull { components.getOrNull(it) }
    if (pinned.isNotEmpty()) {
        addStickyDivider(pinned, story)
    }
}

/** Row content for the story's components: each row draws one component and its children. */
internal fun ListItemsContent(
    components: List<StoryModel.Component>,
    story: StoryModel,
    navController: NavController,
    listState: LazyListState,
    adCountState: MutableState<List<Int>>,
    adIndexState: MutableState<List<Int>>,
    fontScaleState: State<Float>,
    heightState: MutableState<Int>
): @Composable LazyItemScope.(Int) -> Unit {
    // A header drawn after a section reads the section's anchor from here.
    val sectionComponent = mutableStateOf<StoryModel.Component?>(null)
    // The state above is made once per ListItemsContent call and shared by all rows it returns.
    // Each row reads the font size preference on composition and passes it as aspectRatioImage.
    return { index ->
        val userFontScale = UserPrefs.getInstance(LocalContext.current).getNewFontSize()
        // Each row draws exactly one component, wrapped in a single-element list; a null story
        // layout falls back to a default Layout().
        DynamicLayoutViewPhone(
            layout = listOf(components[index]),
            componentTextStyles = story.componentTextStyles,
            componentStyles = story.componentStyles,
            componentLayouts = story.componentLayouts,
            navController = navController,
            layouts = story.layout ?: Layout(),
            scrollState = listState,
            scale = fontScaleState.value,
            tabletSpanProgress = heightState.value,
            sectionComponent = sectionComponent,
            aspectRatioImage = userFontScale.toDouble()
        )
    }
}

/** The card shown while the offer date runs; its button opens the subscription. */
@Composable
internal fun ActionItem(callback: ArticleViewCallback, articleDate: String) {
    // The click lambda calls onShareRequested on the callback, and the date is passed through
    // unchanged.
    SubscribeCancelItem({ callback.onShareRequested() }, articleDate)
}
