/*
 * Renders a "stories for you" block in Jetpack Compose from the state of a StoriesForYouViewModel
 * and turns taps into activity launches. StoriesForYouItemContent collects the state. It picks a
 * card layout for each list entry from its item_type and whether the device is a tablet, and wires
 * each card's click to openArticle. The header arrow and the footer link call openArticleList with
 * the first entry. The four card composables differ only in arrangement: thumbnail left, thumbnail
 * right, thumbnail on top, or a wide tablet row, and each sizes its thumbnail from remembered
 * state that the image loader updates. openArticle and openArticleList both record an event
 * through the view model before starting an activity.
 */
package com.talvarex.evrorex.compose.presentation.storiesforyou

import com.talvarex.evrorex.compose.components.VerticalSpacer
import com.talvarex.evrorex.compose.components.HorizontalSpacer
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.ArticleListNewActivity
import com.talvarex.evrorex.HomeActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.DeviceConfiguration
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.TextHindHeading
import com.talvarex.evrorex.compose.components.TextHindBold
import com.talvarex.evrorex.compose.components.MProgressBar
import com.talvarex.evrorex.compose.components.HeaderEndSpacer
import com.talvarex.evrorex.compose.components.clickableWithoutRipple
import com.talvarex.evrorex.models.AnalyticsModel
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import java.util.Locale
import theme.accentColor
import theme.dividerColor
import theme.greyTextColor
import theme.headerDividerColor

/**
 * Draws one story as a row with the thumbnail card at the start and the text column after it.
 * Tapping anywhere in the row passes the same model back through onClick. Phones use it for
 * item_type 52.
 */
@Composable
fun StoriesLeftItem(
    model: Articles,
    onClick: (Articles) -> Unit,
) {
    // Starts at 600 and is replaced by the painter's intrinsic width once the image loads, then
    // used directly as a dp value: a painter reporting 320 makes the image 320.dp wide. Plain
    // remember means the value falls back to 600 when the item leaves composition.
    var width by remember { mutableFloatStateOf(600f) }
    var height by remember { mutableFloatStateOf(0f) }
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(start = 5.dp, top = 10.dp, end = 5.dp, bottom = 10.dp)
            .clickableWithoutRipple {
                onClick(model)
            }
    ) {
        // The thumbnail and its card appear only when model.thumb is not empty.
        AnimatedVisibility(visible = !model.thumb.isNullOrEmpty()) {
            Card(
                shape = RoundedCornerShape(5.dp),
                elevation = 1.dp
            ) {
                // The loaded image reports its real size back into the remembered state
                AsyncImage(
                    model = model.thumb,
                    contentDescription = null,
                    modifier = Modifier.width(width.dp),
                    onSuccess = {
                        width = it.painter.intrinsicSize.width
                        height = it.painter.intrinsicSize.height
                    }
                )
            }
        }
        // The text gets 10.dp of leading padding only when a thumbnail is present. A story without
        // thumb starts flush with the row's own 5.dp padding.
        Column(
            modifier = Modifier.then(
                if (!model.thumb.isNullOrEmpty()) Modifier.padding(start = 10.dp) else Modifier
            )
        ) {
            // Locale.ROOT keeps the upper-casing independent of the device language, so letters
            // such as i do not map to locale-specific forms.
            TextHindBold(
                model.magname.uppercase(Locale.ROOT),
                Modifier.padding(top = 5.dp),
                13.sp,
                color = accentColor,
                maxLines = 1
            )
            // The title is cut to one line with an ellipsis, and the short description below it to
            // two lines.
            TextHindBold(
                model.title,
                Modifier.padding(top = 2.dp),
                18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            TextHindRegular(
                model.short_desc,
                fontSize = 13.sp,
                color = greyTextColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painterResource(R.drawable.clock_small),
                    null,
                    Modifier.size(13.dp),
                    Color.DarkGray
                )
                Spacer(modifier = Modifier.width(5.dp))
                // The time row shows AppUtils.getTimeAgo applied to time_read, next to a 13.dp
                // clock icon.
                TextHindRegular(
                    AppUtils.getTimeAgo(model.time_read),
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Mirror of StoriesLeftItem, with the text first and the thumbnail at the end. Phones use it for
 * item_type 53, and tablets use it for the paired entries at indices 1 to 4.
 */
@Composable
fun StoriesRightItem(
    model: Articles,
    onClick: (Articles) -> Unit,
) {
    var width by remember { mutableFloatStateOf(600f) }
    var height by remember { mutableFloatStateOf(0f) }
    // The outer Column carries the click handler, so the text and the thumbnail share one tap
    // target.
    Column(
        modifier = Modifier.clickableWithoutRipple {
            onClick(model)
        }
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(start = 5.dp, top = 10.dp, end = 5.dp, bottom = 10.dp)
        ) {
            // weight(1f) gives the text whatever width the thumbnail leaves, and the full row when
            // there is no thumbnail. The end padding keeps the text 10.dp away from the image.
            Column(modifier = Modifier.weight(1f).padding(end = 10.dp)) {
                TextHindBold(
                    model.magname.uppercase(Locale.ROOT),
                    Modifier.padding(top = 5.dp),
                    13.sp,
                    color = accentColor,
                    maxLines = 1
                )
                TextHindBold(
                    model.title,
                    Modifier.padding(top = 2.dp),
                    18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                TextHindRegular(
                    model.short_desc,
                    fontSize = 13.sp,
                    color = greyTextColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painterResource(R.drawable.clock_small),
                        null,
                        Modifier.size(13.dp),
                        Color.DarkGray
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    TextHindRegular(
                        AppUtils.getTimeAgo(model.time_read),
                        fontSize = 12.sp
                    )
                }
            }
            // Row measures this unweighted thumbnail before the weighted text column, so a wide
            // image shrinks the space left for the text.
            AnimatedVisibility(visible = !model.thumb.isNullOrEmpty()) {
                Card(
                    shape = RoundedCornerShape(5.dp),
                    elevation = 1.dp
                ) {
                    // The loaded image reports its real size back into the remembered state
                    AsyncImage(
                        model = model.thumb,
                        contentDescription = null,
                        modifier = Modifier.width(width.dp),
                        onSuccess = {
                            width = it.painter.intrinsicSize.width
                            height = it.painter.intrinsicSize.height
                        }
                    )
                }
            }
        }
        AnimatedVisibility(visible = false) {
            Divider(thickness = 1.dp, color = dividerColor)
        }
    }
}

/**
 * Stacks a full-width thumbnail card above larger text, using 16, 24 and 14 sp against 13, 18 and
 * 13 sp in the row cards. Phones use it for item_type 51.
 */
@Composable
fun StoriesBigItem(
    model: Articles,
    onClick: (Articles) -> Unit,
) {
    var width by remember { mutableFloatStateOf(600f) }
    var height by remember { mutableFloatStateOf(0f) }
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(start = 5.dp, top = 10.dp, end = 5.dp, bottom = 10.dp)
            .clickableWithoutRipple {
                onClick(model)
            }
    ) {
        AnimatedVisibility(visible = !model.thumb.isNullOrEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(5.dp),
                elevation = 1.dp
            ) {
                // The loaded image reports its real size back into the remembered state
                AsyncImage(
                    model = model.thumb,
                    contentDescription = null,
                    modifier = Modifier.width(width.dp),
                    onSuccess = {
                        width = it.painter.intrinsicSize.width
                        height = it.painter.intrinsicSize.height
                    }
                )
            }
        }
        TextHindBold(
            model.magname.uppercase(Locale.ROOT),
            Modifier.padding(top = 5.dp),
            16.sp,
            color = accentColor,
            maxLines = 1
        )
        TextHindBold(
            model.title,
            Modifier.padding(top = 2.dp),
            24.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        TextHindRegular(
            model.short_desc,
            fontSize = 14.sp,
            color = greyTextColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painterResource(R.drawable.clock_small),
                null,
                Modifier.size(13.dp),
                Color.DarkGray
            )
            Spacer(modifier = Modifier.width(5.dp))
            TextHindRegular(
                AppUtils.getTimeAgo(model.time_read),
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Tablet form of the big card for item_type 51. A thumbnail card of fixed 250.dp height sits
 * beside a text column that allows two title lines and four description lines.
 */
@Composable
fun StoriesBigItemTab(
    model: Articles,
    onClick: (Articles) -> Unit,
) {
    // rememberSaveable keeps the measured size across configuration changes such as rotation.
    // Before the first load the card assumes 420 by 250.
    var width by rememberSaveable { mutableFloatStateOf(420f) }
    var height by rememberSaveable { mutableFloatStateOf(250f) }
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(start = 5.dp, top = 10.dp, end = 5.dp, bottom = 10.dp)
            .clickableWithoutRipple {
                onClick(model)
            }
    ) {
        AnimatedVisibility(visible = !model.thumb.isNullOrEmpty()) {
            Card(
                modifier = Modifier.width(minOf(width.dp, 420.dp)).height(250.dp),
                shape = RoundedCornerShape(5.dp),
                elevation = 1.dp
            ) {
                // The loaded image reports its real size back into the remembered state
                AsyncImage(
                    model = model.thumb,
                    contentDescription = null,
                    modifier = Modifier.width(width.dp),
                    onSuccess = {
                        width = it.painter.intrinsicSize.width
                        height = it.painter.intrinsicSize.height
                    }
                )
            }
        }
        // This Column has no weight, so it is measured with the width the Row has left after the
        // card.
        Column(modifier = Modifier.padding(horizontal = 10.dp)) {
            TextHindBold(
                model.magname.uppercase(Locale.ROOT),
                Modifier.padding(top = 5.dp),
                16.sp,
                color = accentColor,
                maxLines = 1
            )
            TextHindBold(
                model.title,
                Modifier.padding(top = 2.dp),
                24.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            TextHindRegular(
                model.short_desc,
                fontSize = 14.sp,
                color = greyTextColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painterResource(R.drawable.clock_small),
                    null,
                    Modifier.size(13.dp),
                    Color.DarkGray
                )
                Spacer(modifier = Modifier.width(5.dp))
                TextHindRegular(
                    AppUtils.getTimeAgo(model.time_read),
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Draws the section only when the list has more than five entries. A null, empty or five-entry
 * list draws nothing. The context starts activities and is cast to Activity inside openArticle.
 */
@Composable
fun StoriesForYouItemContent(viewModel: StoriesForYouViewModel, context: Context) {
    // collectAsState recomposes the section each time the view model emits a new state.
    val state by viewModel.state.collectAsState()
    if (!state.list.isNullOrEmpty()) {
        // Besides gating the section, this size check guarantees that indices 0 to 4, read below,
        // exist. The !! cannot throw because the line above already ruled out null.
        if (state.list?.size!! > 5) {
            Column() {
                // progress switches between the progress bar and the content, so one of the two is
                // visible at a time.
                AnimatedVisibility(visible = state.progress) {
                    MProgressBar(state.progress)
                }
                AnimatedVisibility(visible = !state.progress) {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        verticalArrangement = Arrangement.Center
                    ) {
                        Row() {
                            Column(modifier = Modifier.weight(1f)) {
                                TextHindHeading(
                                    stringResource(R.string.stories_for_you),
                                    fontSize = 14.sp,
                                    lineHeight = 23.sp
                                )
                                VerticalSpacer()
                                Divider(
                                    modifier = Modifier.width(50.dp),
                                    thickness = 1.dp,
                                    color = headerDividerColor
                                )
                            }
                            // This arrow and the footer link below both open the full list, built
                            // from the first entry's storyType.
                            Image(
                                painter = painterResource(R.drawable.right_arrow),
                                contentDescription = "Back Arrow",
                                modifier = Modifier.size(26.dp).clickableWithoutRipple {
                                    val list = state.list
                                    // The guard repeats the size check because the lambda reads
                                    // state.list when it is tapped, not when it is composed.
                                    if (list != null && list.size > 0) {
                                        openArticleList(list[0], context, viewModel)
                                    }
                                },
                                colorFilter = ColorFilter.tint(Color(0xFF1353B5))
                            )
                            HeaderEndSpacer()
                        }
                        state.list?.let { list ->
                            val count = if (DeviceConfiguration.isTablet()) 4 else 5
                            // pairShown lives only for this composition pass. It stops the row of
                            // entries 1 and 2 from being drawn twice when both i == 1 and i == 2
                            // reach the non-51 branch.
                            var pairShown = false
                            for (i in 0 until count) {
                                if (DeviceConfiguration.isTablet()) {
                                    // An entry of type 51 takes a full row of its own, whatever
                                    // its position.
                                    if (list[i].item_type == 51) {
                                        StoriesBigItemTab(list[i]) {
                                            // The full list and the slot index go to openArticle,
                                            // which sends both to the article screen.
                                            openArticle(list, i, it, context, viewModel)
                                        }
                                    } else {
                                        // On tablets items 1-2 and 3-4 are shown side by side
                                        Column() {
                                            // Trace with types [51, 52, 52, 52, ...]: i=0 draws
                                            // the big tab card; i=1 draws entries 1 and 2 and sets
                                            // pairShown; i=2 draws nothing new; i=3 draws entries
                                            // 3 and 4. A non-51 entry at i=0 produces an empty
                                            // Column.
                                            if ((i == 2 || i == 1) && !pairShown) {
                                                Row() {
                                                    Column(modifier = Modifier.weight(1f)) {
                                                        StoriesRightItem(list[1]) {
                                                            openArticle(list, 1, it, context, viewModel)
                                                        }
                                                    }
                                                    Column(modifier = Modifier.weight(1f)) {
                                                        StoriesRightItem(list[2]) {
                                                            openArticle(list, 2, it, context, viewModel)
                                                        }
                                                    }
                                                }
                                                pairShown = true
                                            }
                                            // Because count is 4 on tablets, i never reaches 4, so
                                            // the row of entries 3 and 4 is drawn once, from i ==
                                            // 3.
                                            if (i == 3 || i == 4) {
                                                Row() {
                                                    Column(modifier = Modifier.weight(1f)) {
                                                        StoriesRightItem(list[3]) {
                                                            openArticle(list, 3, it, context, viewModel)
                                                        }
                                                    }
                                                    Column(modifier = Modifier.weight(1f)) {
                                                        StoriesRightItem(list[4]) {
                                                            openArticle(list, 4, it, context, viewModel)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // On phones each slot draws its own entry by item_type: 51
                                    // gives the big card, 52 the thumbnail-left row and 53 the
                                    // thumbnail-right row. Any other type leaves the slot empty.
                                    when (list[i].item_type) {
                                        51 -> {
                                            StoriesBigItem(list[i]) {
                                                openArticle(list, i, it, context, viewModel)
                                            }
                                        }

                                        52 -> {
                                            StoriesLeftItem(list[i]) {
                                                openArticle(list, i, it, context, viewModel)
                                            }
                                        }

                                        53 -> {
                                            StoriesRightItem(list[i]) {
                                                openArticle(list, i, it, context, viewModel)
                                            }
                                        }

                                        else -> {
                                        }
                                    }
                                }
                            }
                        }
                        // The footer holds a divider and a link that opens the same list as the
                        // header arrow.
                        Column() {
                            Divider(
                                modifier = Modifier.padding(start = 15.dp, end = 15.dp, bottom = 5.dp),
                                thickness = 1.dp,
                                color = dividerColor
                            )
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The weighted empty Box takes the free width, which pushes the
                                // link to the end of the row.
                                Box(modifier = Modifier.weight(1f))
                                Row(
                                    modifier = Modifier.clickableWithoutRipple {
                                        val list = state.list
                                        if (list != null && list.size > 0) {
                                            openArticleList(list[0], context, viewModel)
                                        }
                                    },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    TextHindBold(
                                        stringResource(R.string.more_stories_2),
                                        fontSize = 12.sp,
                                        color = greyTextColor
                                    )
                                    HorizontalSpacer()
                                    Image(
                                        painter = painterResource(R.drawable.stories_right_arrow),
                                        contentDescription = "Stories Right Arrow",
                                        modifier = Modifier.size(8.dp),
                                        colorFilter = ColorFilter.tint(accentColor)
                                    )
                                    HorizontalSpacer()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Records a story click through the view model on every call. It then opens ArticleActivity at the
 * tapped entry, or, when the entry has no artid, asks a HomeActivity host to refresh playback. Any
 * other host gets only the click tracking.
 */
fun openArticle(
    list: ArrayList<Articles>,
    position: Int,
    model: Articles,
    context: Context,
    viewModel: StoriesForYouViewModel
) {
    viewModel.trackStoryClick()
    // The local Intent declared below is also named model and shadows the parameter, so from there
    // on the article is read through magazineModel.
    val magazineModel = model
    // The article screen opens only when artid is not empty. Otherwise a HomeActivity host just
    // refreshes its playback state.
    if (!magazineModel.artid.isNullOrEmpty()) {
        val model: Intent = Intent(context, ArticleActivity::class.java)
        // The whole list is sent along with the position rather than only the tapped entry.
        model.putExtra("articlemodel", list)
        model.putExtra("position", position)
        model.putExtra("from", "articles")
        model.putExtra("isFrom", "Stories For You")
        // Null fields of the article become empty strings before they go into the AnalyticsModel.
        // The position is sent as text, so slot 3 becomes "3".
        com.talvarex.evrorex.utils.trackDataItemWithPage(
            context,
            UserPrefs.getInstance(context).userToken,
            AnalyticsModel(
                (magazineModel.magid ?: ""),
                (magazineModel.magname ?: ""),
                (magazineModel.issueid ?: ""),
                (magazineModel.langCode ?: ""),
                "issues",
                (magazineModel.agerate ?: ""),
                "0",
                position.toString(),
                "Stories For You",
                com.talvarex.evrorex.utils.currentQuery,
                null,
                null,
                null,
                null,
                null,
                (magazineModel.artid ?: "")
            ),
            null,
            "card_click",
            true,
            "home"
        )
        (context as Activity).startActivityForResult(model, 145)
        // The transition override follows the launch, so the enter and exit animations replace the
        // default for this switch. The launch above casts context to Activity, so a non-Activity
        // context throws a ClassCastException there.
        context.overridePendingTransition(R.anim.enter, R.anim.exit)
    }
    else {
        if (context is HomeActivity) {
            context.refreshPlaybackState()
        }
    }
}

/**
 * Records a view-all event, then starts ArticleListNewActivity. The intent carries a fixed title,
 * the model's storyText as subtitle, and one filter extra chosen by storyType.
 */
fun openArticleList(
    model: Articles,
    context: Context,
    viewModel: StoriesForYouViewModel
) {
    viewModel.trackViewAll()
    val intent = Intent(context, ArticleListNewActivity::class.java)
    intent.putExtra("storiesType", model.storyType)
    intent.putExtra("title", "STORIES FOR YOU")
    intent.putExtra("sub_title", model.storyText)
    // storyType 1 sends magid as magazineId, 2 sends magcat as categoryId, and 9 sends language as
    // languageCode. Any other value sends only storiesType, title and sub_title.
    when (model.storyType) {
        1 -> {
            intent.putExtra("magazineId", model.magid)
        }

        2 -> {
            intent.putExtra("categoryId", model.magcat)
        }

        9 -> {
            intent.putExtra("languageCode", model.language)
        }
    }
    // This uses plain startActivity, unlike openArticle, so no result comes back and no custom
    // transition is set.
    context.startActivity(intent)
}
