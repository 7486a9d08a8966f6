/*
 * Draws a card telling the reader that the current story appeared in a magazine issue, with the
 * issue cover on the left and a styled sentence plus a Read Now button on the right.
 * StoryFeaturedView reads title, magazineName and imageUrl from the StoryElementFeaturedMagazine
 * it receives, builds one annotated string from them and lays it out inside a fixed-height card.
 * Both the cover and the button forward taps to the same onReadMagazineClick callback on the
 * ArticleActivityListener, so the listener decides what opening the magazine does. The composable
 * keeps no state of its own and rebuilds everything from its arguments on each recomposition.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talvarex.evrorex.R
import app.story.StoryElementFeaturedMagazine
import fonts.PrimaryFontLoader
import fonts.SecondaryFontLoader

class StoryElementFeaturedView(context: Context) {

    @Composable
    fun StoryFeaturedView(context: Context, storyElementFeaturedMagazine:StoryElementFeaturedMagazine, articleActivityListener: ArticleActivityListener){
        // The outer card and the Read Now button share this 10dp corner shape, so their corners
        // match.
        val shape = RoundedCornerShape(10.dp)
        // The primary face is used only for the magazine name. The lead-in and issue title use the
        // secondary face, so the name is set apart within the same sentence.
        val primaryFont = FontFamily(PrimaryFontLoader.getInstance(context))
        val secondaryFont = FontFamily(SecondaryFontLoader.getInstance(context))
        // Brings title, magazineName and imageUrl into scope for the string and image below.
        with(storyElementFeaturedMagazine) {

            // All three spans share one colour and the 15sp size and differ only in font, so they
            // read as one sentence. For example, title "Spring Issue" and magazineName "Weekly"
            // give "This Story was Featured in Spring Issue Weekly".
            val annotatedString = buildAnnotatedString {

                withStyle(
                    style = SpanStyle(
                        color = colorResource(id = R.color.background_text_color),
                        fontSize = 15.sp,
                        fontFamily = secondaryFont
                    )
                ) {
                    append("This Story was Featured in ")
                }

                withStyle(
                    style = SpanStyle(
                        color = colorResource(id = R.color.background_text_color),
                        fontSize = 15.sp,
                        fontFamily = secondaryFont
                    )
                ) {
                    append(title)
                    // The magazine name is appended in its own span with no leading space, so this
                    // trailing space is what separates it from the title.
                    append(" ")
                }

                withStyle(
                    style = SpanStyle(
                        color = colorResource(id = R.color.background_text_color),
                        fontSize = 15.sp,
                        fontFamily = primaryFont
                    )
                ) {
                    append(magazineName)
                }

            }

            // Height is fixed at 170dp, so a long sentence in the text column cannot grow the
            // card.
            Card(
                shape = shape,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 15.dp)
                    .height(170.dp)
            ) {
                    // The card colour comes from this Row's background modifier rather than from
                    // the Card's own backgroundColor.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colorResource(id = R.color.card_background_color)),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // clickable is applied before padding, so the whole 140dp-wide,
                        // full-height slot responds to taps, including the 5dp top and bottom
                        // insets. With the memory cache enabled, a recomposed card can reuse the
                        // decoded cover, and crossfade fades it in once it has loaded.
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(imageUrl)
                                .crossfade(true)
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .build(),
                            contentDescription = "",
                            modifier = Modifier
                                .width(140.dp)
                                .fillMaxHeight()
                                .clickable(onClick = { articleActivityListener.onReadMagazineClick() })
                                .padding(
                                    start = 0.dp,
                                    top = 5.dp,
                                    end = 0.dp,
                                    bottom = 5.dp
                                )
                        )

                        // The Column takes the width left after the 140dp cover, and its 5dp
                        // padding keeps the text off the image.
                        Column(
                            modifier = Modifier.padding(5.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = annotatedString,
                                modifier = Modifier.padding(bottom = 10.dp)
                            )

                            // A fixed 120 by 35dp button with the issue_read colour and a 2dp
                            // elevation.
                            Card(
                                modifier = Modifier
                                    .width(120.dp)
                                    .height(35.dp), shape = shape, backgroundColor = colorResource(
                                    id = R.color.issue_read
                                ), elevation = 2.dp
                            ) {
                                // The click sits on a full-size Box inside the Card, so the whole
                                // button face is tappable and reaches the same callback as the
                                // cover image.
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clickable(onClick = { articleActivityListener.onReadMagazineClick() }),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The label colour is fixed to white rather than taken from a
                                    // colour resource like the other text in the card.
                                    Text(
                                        text = "Read Now",
                                        style = TextStyle(
                                            color = Color.White,
                                            fontSize = 14.sp
                                        )
                                    )
                                }
                            }
                        }
                    }

                }
            }


    }
}
