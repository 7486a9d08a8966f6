/*
 * Shows a scrolling list of topics, each as a collapsible section whose header opens a bordered
 * card of article rows. ListEzReadContent passes each TopicItem, its position and whether it is
 * the last one to ItemEzReadPage. ItemEzReadPage keeps its own expanded flag and, while open,
 * animates in ItemEzReadPageContentList. Tapping an article row passes that article and the
 * topic's index to the caller's onClickArticle. A thumbnail that fails to load is removed from its
 * row.
 */
package com.talvarex.evrorex.compose.components.list

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.SpacerH5
import com.talvarex.evrorex.compose.components.SpacerW5
import com.talvarex.evrorex.compose.components.TextHindBold
import com.talvarex.evrorex.compose.components.TextHindMedium
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.clickableWithoutRipple
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.TopicItem
import com.talvarex.evrorex.utils.DateFormatter
import theme.PageTagTextColor

/**
 * One collapsible topic section; a null topic renders a blank title and an empty article card.
 */
@Composable
private fun ItemEzReadPage(topic: TopicItem?, index: Int, isLast: Boolean, onClickArticle: (Articles, Int) -> Unit) {

    // rememberSaveable keeps the open or closed state through activity recreation. Because the
    // lazy list gives no item keys, that state follows the item's position, not the topic itself.
    var isExpanded by rememberSaveable {
        mutableStateOf(false)
    }

    Column(modifier = Modifier.padding(10.dp)) {
        Row(
            modifier = Modifier
                .padding(top = 10.dp)
                .clickableWithoutRipple {
                    // Any tap on the header row flips the section open or closed, with no ripple.
                    isExpanded = !isExpanded
                }
        ) {
            TextHindMedium(
                text = topic?.topic ?: "",
                modifier = Modifier.weight(1f),
                fontSize = 16.sp,
                color = if (isExpanded) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
            )
            // The arrow's icon and tint follow isExpanded, like the title colour: primary when
            // open, onSurface when closed.
            Row {
                SpacerW5()
                Image(
                    painter = painterResource(id = if (isExpanded) R.drawable.ic_drop_up else R.drawable.ic_drop_down),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(
                        if (isExpanded) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                    )
                )
                SpacerW5()
            }
        }

        // The article card slides open and closed vertically instead of appearing at once.
        AnimatedVisibility(visible = isExpanded, enter = expandVertically(), exit = shrinkVertically()) {
            ItemEzReadPageContentList(topic?.article ?: emptyList(), index, onClickArticle)
        }
        SpacerH10()
        // The divider is drawn only under a section that is collapsed and not last. For example,
        // in three collapsed topics, only the first two get one.
        if (!isLast && !isExpanded)
            HorizontalDivider(thickness = 1.dp, color = Color(0xFFE5E5E5))
    }
}

/**
 * Renders every article of one topic inside a single outlined card. index is the topic's position
 * and is passed through unchanged to every row's click callback.
 */
@Composable
private fun ItemEzReadPageContentList(list: List<Articles>, index: Int, onClickArticle: (Articles, Int) -> Unit) {
    Column {
        SpacerH10()
        Card(
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.background),
            border = CardDefaults.outlinedCardBorder()
        ) {
            list.forEachIndexed { i, articles ->

                var isVisible by remember(key1 = articles?.thumb) {
                    mutableStateOf(true)
                }

                Column(
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 5.dp)
                        .animateContentSize()
                        .clickableWithoutRipple {
                            // The index sent is the topic's position, not the article's position
                            // i. Rows in the same topic therefore report the same number.
                            onClickArticle(articles, index)
                        }
                ) {

                    Row {
                        Column(modifier = Modifier.weight(1f)) {
                            TextHindBold(
                                text = articles?.title ?: "",
                                fontSize = 16.sp
                            )
                            TextHindRegular(
                                text = articles?.short_desc ?: "",
                                fontSize = 14.sp,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                            SpacerH5()

                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The "Pg: " prefix is always shown. When titlePage is null, the
                                // tag reads just "Pg: ".
                                TextHindRegular(
                                    text = "Pg: ${articles?.titlePage ?: ""}",
                                    modifier = Modifier
                                        .background(Color(0xFFD5D5D5), RoundedCornerShape(10.dp))
                                        .padding(horizontal = 10.dp, vertical = 1.dp),
                                    fontSize = 12.sp,
                                    color = PageTagTextColor
                                )
                                SpacerW5()
                                // A missing time_read is passed to DateFormatter as an empty
                                // string, not null.
                                TextHindRegular(
                                    text = DateFormatter.formatReadDuration(articles?.time_read ?: ""),
                                    fontSize = 12.sp,
                                    color = colorResource(id = R.color.articleColor)
                                )
                            }

                            SpacerH5()
                        }
                        SpacerW5()

                        // The image is composed only while the URL is non-null and no load has
                        // failed. onError sets isVisible to false, which removes the image, and
                        // animateContentSize on the row animates the resulting shrink. After a
                        // failure, the image is not tried again unless the thumb value changes.
                        if (isVisible && articles?.thumb != null)
                            AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(articles.thumb ?: "")
                                    .crossfade(true)
                                    .listener(onSuccess = { _, _ ->
                                        isVisible = true
                                    }, onError = { _, _ ->
                                        isVisible = false
                                    })
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(90.dp)
                                    .height(110.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .align(Alignment.CenterVertically),
                                contentScale = ContentScale.Crop
                            )
                    }

                    // Spacing and a divider go between article rows, never after the final one.
                    if (i != list.lastIndex) {
                        SpacerH5()
                        HorizontalDivider()
                        SpacerH5()
                    }
                }
            }
        }
    }
}


/**
 * Public entry point: a lazy column of collapsible topic sections.
 */
@Composable
fun ListEzReadContent(list: List<TopicItem>, onClickArticle: (Articles, Int) -> Unit) {
    LazyColumn {
        // index == list.lastIndex marks the final topic so its section draws no trailing divider.
        // With no keys, per-item state is tied to position.
        itemsIndexed(list) { index, item ->
            ItemEzReadPage(item, index, index == list.lastIndex, onClickArticle)
        }
    }
}
