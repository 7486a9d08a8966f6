/*
 * Shows a related-topic header's text in a Compose Text. It is padded 15dp from the start and 10dp
 * from the top, and uses 23sp size, the hindbold font resource and the background_text_color
 * color.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvarex.evrorex.R

import app.story.ListItemHeader

@Composable
fun StoryRelatedTitleView(context: Context, storyElementRelatedTopicTitleText:ListItemHeader) {
    // Only the header's text field is read. The color is looked up through colorResource, so it
    // follows whichever resource qualifiers are active.
    Text(storyElementRelatedTopicTitleText.text,   modifier = Modifier.padding(start = 15.dp, top = 10.dp),  style = TextStyle(
        color = colorResource(id = R.color.background_text_color),
        fontSize = 23.sp,
        fontFamily = FontFamily(
            Font(R.font.hindbold)
        )
    ))
}
