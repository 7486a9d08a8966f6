/*
 * Draws one tappable card for an entry in a "more stories" list: publication name, a thin rule,
 * title, short description, an optional thumbnail, then a footer with the issue name and a
 * relative time. All text comes from `moreStory.article`. On a tap, the click handler first sends
 * an engagement map through `AppUtils.trackEngagement`, then an `AnalyticsModel` through
 * `trackDataItemWithPage`, and only then calls `moreStoriesListener.onStoryClick`. The caller's
 * `position` is both handed back to the listener and reported to analytics as a string.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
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
import java.util.HashMap
import app.story.EventBatch
import fonts.SecondaryFontLoader
import fonts.TitleTypeface

/**
 * Full-width 0.5dp rule used under the publication name. Padding comes before `height` and
 * `background`, so the colour fills only the 0.5dp strip, while the Box takes 10.5dp of height in
 * total.
 */
@Composable
fun DivderView() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp, end = 5.dp)
            .height(0.5.dp)
            .background(color = Color(0xfff2f2f2)
            )
    )
}

/**
 * `context` feeds tracking, `UserPrefs` and the font loaders. The image request instead reads
 * `LocalContext.current`.
 */
@Composable
fun MoreStoryComposeView(
    context: Context,
    moreStory: EventBatch,
    position: Int,
    moreStoriesListener: MoreStoriesListener
){
    // One shape instance serves both the border and the Card, so the outline follows the same 16dp
    // corners the Card clips to.
    val shape = RoundedCornerShape(16.dp)
    Column(
        modifier = Modifier
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 15.dp)
                .border(
                    width = 0.3.dp,
                    color = Color(0xfff2f2f2),
                    shape = shape
                ),
            shape = shape
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable {
                        // The map is rebuilt on every click with fixed string values. Only the
                        // card click itself varies what gets reported, through the call below.
                        val github = HashMap<String?, Any?>()
                        github["OS"] = "Android"
                        github["Landing Page"] = "Stories Reader Page"
                        github["Engagement"] = "SRP -  More Stories From - Story Click"
                        github["Page"] = "Stories Reader Page"

                        // Report the card click before notifying the listener
                        AppUtils.trackEngagement(context, github)
                        // Null article fields fall back to empty strings, so the model never
                        // receives null for them. The position is sent as text, so a card at
                        // position 3 reports "3". The section comes from `UserPrefs`' event
                        // section, and `currentSection` is passed separately.
                        trackDataItemWithPage(
                            context,
                            UserPrefs.getInstance(context).getEventSection(),
                            AnalyticsModel(
                                moreStory.article.magid ?: "",
                                moreStory.article.magname ?: "",
                                moreStory.article.issueid ?: "",
                                moreStory.article.langCode ?: "",
                                "article",
                                moreStory.article.agerate ?: "",
                                "0",
                                position.toString(),
                                "more_stories",
                                currentSection,
                                null,
                                null,
                                null,
                                null,
                                null,
                                moreStory.article.artid?:""
                            ),
                            null,
                            "card_click",
                            true,
                            "article_reader"
                        )

                        // Runs only after both tracking calls return. If either of them throws,
                        // the listener is never reached.
                        moreStoriesListener.onStoryClick(position)
                    }
                    .background(color = colorResource(id = R.color.card_background_color)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The text column has weight 1f and the image has weight 0.4f. With a thumbnail,
                // the text gets 1/1.4 ≈ 71% of the row width and the image ≈ 29%. Without one, the
                // text column takes the whole row.
                Row(Modifier.padding(start = 5.dp, top = 10.dp, end = 10.dp)) {
                    Column(
                        modifier = Modifier
                            .padding(10.dp)
                            .weight(1f)
                    ) {
                        // Shown on one line above the rule, in the secondary font at 22sp.
                        Text(
                            text = moreStory.article.magname,
                            style = TextStyle(
                                fontWeight = FontWeight.Bold,
                                fontSize = 22.sp,
                                color = colorResource(id = R.color.articleColor),
                                fontFamily = FontFamily(SecondaryFontLoader.getInstance(context))
                            )
                        )

                        DivderView()

                        // The title is cut off after two lines. The description below is allowed
                        // three lines.
                        Text(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 2.dp),
                            text = moreStory.article.title,
                            maxLines = 2,
                            style = TextStyle(
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp,
                                color = colorResource(id = R.color.background_text_color),
                                fontFamily = FontFamily(SecondaryFontLoader.getInstance(context))
                            )
                        )
                        Text(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp),
                            text = moreStory.article.short_desc,
                            maxLines = 3,
                            style = TextStyle(
                                fontWeight = FontWeight.Normal,
                                fontSize = 18.sp,
                                color = colorResource(id = R.color.titletext),
                                fontFamily = FontFamily(TitleTypeface.getInstance(context))
                            )
                        )
                    }

                    // An empty `thumb` skips the whole image branch, leaving the weighted text
                    // column alone in the row.
                    val image = moreStory.article.thumb
                    if (image.isNotEmpty()) {
                        // The request is rebuilt on each recomposition. It crossfades on load and
                        // lets Coil use its disk cache.
                        val imageRequestBuilder = ImageRequest.Builder(LocalContext.current)
                            .data(moreStory.article.thumb)
                            .crossfade(true)
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .build()

                        // The height of 140dp includes the 20dp top padding, so the visible image
                        // is 120dp tall. The clip is applied after the padding, so the 8dp rounded
                        // corners sit on the image itself. `Crop` fills that box and trims any
                        // overflow.
                        AsyncImage(
                            model = imageRequestBuilder,
                            contentDescription = null,
                            modifier = Modifier
                                .height(140.dp)
                                .padding(top = 20.dp)
                                .clip(shape = RoundedCornerShape(8.dp))
                                .weight(0.4f),
                            contentScale = ContentScale.Crop
                        )
                    }
                }

                // Separates the body from the footer across the card's full width. It is drawn
                // inline rather than through `DivderView`, so it has no end padding.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp)
                        .height(0.5.dp)
                        .background(color = Color.LightGray
                        )
                )


                // The issue name and the relative time share one 12dp-padded line. Each is limited
                // to a single line.
                Row(Modifier.padding(12.dp)) {
                    Text(
                        modifier = Modifier.padding(start = 10.dp),
                        text = moreStory.article.issuename,
                        maxLines = 1,
                        style = TextStyle(
                            fontSize = 16.sp,
                            color = colorResource(id = R.color.background_text_color)
                        )
                    )

                    // Padding on an empty Spacer gives it a 10dp by 10dp size, which acts as the
                    // horizontal gap before the separator.
                    Spacer(Modifier.padding(5.dp))

                    // A 1dp by 20dp vertical bar between the issue name and the time.
                    Box(
                        modifier = Modifier
                            .width(1.dp)
                            .height(20.dp)
                            .background(color = Color.LightGray)
                    )

                    // `AppUtils.getTimeAgo` turns `time_read` into the displayed text. The colour
                    // is passed as a parameter because the style sets none.
                    Text(
                        modifier = Modifier
                            .padding(start = 10.dp),
                        text = AppUtils.getTimeAgo(moreStory.article.time_read),
                        color = colorResource(id = R.color.background_text_color),
                        maxLines = 1,
                        style = TextStyle(
                            fontSize = 16.sp
                        )
                    )
                }
            }
        }
    }
}
