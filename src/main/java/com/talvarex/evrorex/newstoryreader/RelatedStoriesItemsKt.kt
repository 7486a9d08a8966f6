/*
 * Renders one related story as a tappable card: a heading, a title, a short description, an
 * optional thumbnail, a divider, and a footer with the issue name and a relative time. A tap does
 * three things in order. It sends an engagement event through AppUtils.trackEngagement, then an
 * item event through trackDataItemWithPage, then hands the card's position to the
 * MoreStoriesListener. The story data is only read and never changed.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import android.util.Log

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest

import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.AnalyticsModel
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.currentSection
import com.talvarex.evrorex.utils.trackDataItemWithPage

import app.story.IssueSorter
import com.talvarex.evrorex.compose.components.ItemSpacer

import java.util.HashMap

/**
 * Draws the card for relatedStory at position index. The passed context is used only by the click
 * analytics, while the thumbnail request takes LocalContext.current. The same index goes to
 * analytics as text and unchanged to relatedStoryClick.onStoryClick.
 */
@Composable
fun RelatedStoryItemsView(context: Context, relatedStory:IssueSorter, index: Int, relatedStoryClick:MoreStoriesListener){
    // One shape serves as both the card's shape and its border, so the 1dp outline follows the
    // same 8dp corners as the card itself.
    val shape = RoundedCornerShape(8.dp)
    Column(modifier = Modifier){
        // Padding comes before border in the chain, so the outline is drawn inside the 15dp side
        // and bottom margins and the 10dp top margin, not at the outer edge.
        Card(modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(
                start = 15.dp,
                top = 10.dp,
                end = 15.dp,
                bottom = 15.dp
            )
            .border(1.dp, Color(0xFFF2F2F2),shape), shape = shape){
            // The whole inner column is the tap target. Nothing guards against repeats, so each
            // tap, even a rapid second one, sends both events again and calls the listener again.
            Column(modifier = Modifier.fillMaxSize().clickable{
                // Report the click to analytics before notifying the listener
                val map = HashMap<String, String>()
                // Every key and value in this map is a fixed string, and only the engagement label
                // marks this tap as a related-stories click.
                map.put("OS", "Android")
                map.put("Landing Page", "Stories Reader Page")
                map.put("Engagement", "SRP -  Related Stories - Story Click")
                map.put("Page", "Stories Reader Page")
                AppUtils.trackEngagement(context, map)
                // Logs the finished map at error level on every tap, whether or not tracking
                // succeeded.
                Log.e("CleverTap Click", "showing event: $map")
                // Each nullable story field falls back to "", so the model never receives null for
                // those fields. The position is sent as text, so the card at index 2 reports "2".
                // The literals "0", "related_stories", "card_click" and "article_reader" are the
                // same for every card.
                trackDataItemWithPage(
                    context, UserPrefs.getInstance(context).getEventSection(),
                    AnalyticsModel(
                        relatedStory.story.magid ?: "",
                        relatedStory.story.magname ?: "",
                        relatedStory.story.issueid ?: "",
                        relatedStory.story.langCode ?: "",
                        "article",  relatedStory.story.agerate ?: "",
                        "0",
                        index.toString(),
                        "related_stories",
                        currentSection,
                        null, null, null, null, null,
                        relatedStory.story.artid ?: ""
                    ), null, "card_click", true, "article_reader"
                )
                // The listener is called last, after both tracking calls return. If either of
                // those calls throws, the story click never reaches the listener.
                relatedStoryClick.onStoryClick(index)

            }.background(colorResource(id = R.color.card_background_color)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                // The text column has weight 1f and the thumbnail has weight 0.4f, so the row's
                // leftover width is shared in a 1 : 0.4 ratio. For 280dp, that is 200dp for text
                // and 80dp for the image. With no thumbnail, the text takes the whole row.
                Row(
                    modifier = Modifier
                        .padding(
                            start = 5.dp,
                            top = 10.dp,
                            end = 10.dp
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier
                            .padding(10.dp)
                            .weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,

                        ) {
                        // Shows magname as the heading. Unlike the analytics model above, no ""
                        // fallback is applied here.
                        Text(
                            text = relatedStory.story.magname,
                            style = TextStyle(
                                color = colorResource(id = R.color.articleColor),
                                fontSize = 22.sp,
                                fontFamily = FontFamily(
                                    Font(
                                        R.font.hindbold
                                    )
                                ), fontWeight = FontWeight.Bold
                            )
                        )

                        ItemSpacer()
                        // Limited to 2 lines with the default overflow, so longer titles are
                        // clipped rather than ending in an ellipsis.
                        Text(
                            text = relatedStory.story.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp),
                            maxLines = 2,
                            style = TextStyle(
                                color = colorResource(id = R.color.background_text_color),
                                fontSize = 18.sp,
                                fontFamily = FontFamily(
                                    Font(
                                        R.font.hindbold
                                    )
                                ), fontWeight = FontWeight.Normal
                            )
                        )

                        // short_desc gets up to 3 lines and uses the regular font weight, which
                        // sets it apart from the bold title above.
                        Text(
                            text = relatedStory.story.short_desc,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp),
                            maxLines = 3,
                            style = TextStyle(
                                color = colorResource(id = R.color.titletext),
                                fontSize = 18.sp,
                                fontFamily = FontFamily(
                                    Font(
                                        R.font.hindregular
                                    )
                                ), fontWeight = FontWeight.Normal
                            )
                        )

                    }
                    // The image is composed only when thumb is a non-empty string. An empty value
                    // leaves the text column alone in the row.
                    if (relatedStory.story.thumb.isNotEmpty()) {
                        // The 20dp top padding sits inside the 140dp size, so the picture area is
                        // shorter than the box. Coil crossfades the image in and may serve it from
                        // the memory cache. FillWidth scales the image to the available width, and
                        // the clip crops it to the rounded corners.
                        AsyncImage(
                            modifier = Modifier
                                .size(140.dp)
                                .padding(
                                    top = 20.dp

                                )
                                .clip(RoundedCornerShape(8.dp))
                                .weight(0.4f),
                            model = ImageRequest.Builder(LocalContext.current)
                                .data(relatedStory.story.thumb)
                                .crossfade(true)
                                .memoryCachePolicy(CachePolicy.ENABLED).build(),
                            contentDescription = null, contentScale = ContentScale.FillWidth
                        )
                    }

                }
                // This empty Box works as a horizontal divider. Padding comes before height and
                // background, so the box takes 10.5dp of height, but only the bottom 0.5dp strip
                // is painted light gray.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 10.dp,
                            top = 10.dp,
                            end = 10.dp
                        )
                        .height(0.5.dp)
                        .background(Color.LightGray),

                    contentAlignment = Alignment.TopStart
                ) {

                }
                // Footer row, 12dp inset on every side, holding the issue name, a separator bar
                // and the time text.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .padding(12.dp)

                ) {
                    Text(
                        text = relatedStory.story.issuename,
                        modifier = Modifier
                            .padding(start = 10.dp),
                        style = TextStyle(

                            fontSize = 16.sp,
                            color = colorResource(
                                id = R.color.background_text_color
                            )
                        )
                    )

                    // Padding on an empty Spacer gives it 5dp on each side, which adds a 10dp gap
                    // before the separator.
                    Spacer(modifier = Modifier.padding(5.dp))


                    // A 1dp by 20dp light-gray bar that separates the issue name from the time
                    // text.
                    Box(
                        modifier = Modifier
                            .width(1.dp)
                            .height(20.dp)
                            .background(Color.LightGray),
                        contentAlignment = Alignment.TopStart
                    ) {

                    }
                    // AppUtils.getTimeAgo turns time_read into the displayed text, so the format
                    // shown comes entirely from that method.
                    Text(
                        text = AppUtils.getTimeAgo(relatedStory.story.time_read),
                        modifier = Modifier
                            .padding(start = 10.dp),
                        style = TextStyle(

                            fontSize = 16.sp,
                            color = colorResource(
                                id = R.color.background_text_color
                            )
                        )
                    )
                }
            }

        }
    }

}
