/*
 * Renders the heading for a group of related stories as one bold line of text, taking the string
 * from the title field of the RelatedStoriesTitle it receives.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import android.graphics.Typeface
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import app.story.RelatedStoriesTitle
import fonts.PrimaryFontLoader

@Composable
fun RelatedTitleView(
    context: Context,
    relatedStoriesTitle: RelatedStoriesTitle
) {

    val tf: Typeface = PrimaryFontLoader.getInstance(context)
    val primaryFont: FontFamily? = FontFamily(tf)

    // The local copies the title string from the parameter, so an empty title still emits the Text
    // with its 10dp top and bottom padding, leaving a blank gap.
    val relatedStoriesTitle = relatedStoriesTitle.title

    // Only the start is indented (15dp). The font comes from the hindbold resource, and 0.25em
    // letter spacing scales with the 23sp size, giving about 5.75sp between letters.
    Text(
        text = relatedStoriesTitle, modifier = Modifier
            .padding(
                start = 15.dp,
                top = 10.dp,
                end = 0.dp,
                bottom = 10.dp
            ),
        style = TextStyle(
            color = colorResource(id = R.color.background_text_color),
            fontSize = 23.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily(Font(R.font.hindbold)),
            letterSpacing = 0.25.em
        )
    )

}
