/*
 * Draws the free-article banner as a full-width card with a border, containing a top divider, a
 * row with the read icon, a message and an optional continue button, and a bottom divider.
 * FreeArticleLayout builds a FreeArticleBannerContent from its three arguments and calls
 * Content(), so the class only carries those values into composition. forceFree chooses both the
 * message and whether the button appears. articleCount appears only in the forceFree message, and
 * onClick is wired only to the button.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R

/**
 * The free-article banner of the story reader: FreeArticleBannerContent drawn for the given flag,
 * read count and button action.
 */
@Composable
fun FreeArticleLayout(forceFree: Boolean, articleCount: Int, onClick: () -> Unit) {
    FreeArticleBannerContent(forceFree, articleCount, onClick).Content()
}

class FreeArticleBannerContent(
    private val forceFree: Boolean,
    private val articleCount: Int,
    private val onClick: () -> Unit
) {
    @Composable
    fun Content() {
        // The border's shape is whatever getArticleCache() returns, and the background comes from
        // the card_background_color resource.
        val baseModifier = Modifier
        // Bordered column on the card background colour
        val columnModifier = baseModifier
            .fillMaxWidth()
            .border(0.3.dp, Color(0xFFF2F2F2), getArticleCache())
            .background(colorResource(R.color.card_background_color))
        Column(
            modifier = columnModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The same 1 dp light-gray spacer is drawn above and below the row as dividers.
            val dividerHeight = 1f
            Spacer(baseModifier.height(dividerHeight.dp).background(Color.LightGray))

            // rowPadding is used both as the row's vertical padding and as the icon's start
            // padding, 5 dp each.
            val rowPadding = 5f
            Row(
                modifier = baseModifier.fillMaxWidth().padding(vertical = rowPadding.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painterResource(R.drawable.article_read_icon),
                    null,
                    baseModifier.size(70.dp).padding(start = rowPadding.dp)
                )
                // With forceFree true and articleCount 3 the text reads "You've read 3/10 free
                // stories..."; the 10 is fixed in the string and is never compared with
                // articleCount.
                val text = if (forceFree) "You've read $articleCount/10 free stories. Would you like to read this story?" else "You've exceeded the maximum limit"
                val sidePadding = 10f
                // weight(1f) gives the text whatever width is left after the 70 dp icon and the
                // button, so a long message wraps instead of pushing the button out of the row.
                BasicText(
                    text,
                    baseModifier.weight(1f).padding(start = sidePadding.dp, end = sidePadding.dp),
                    TextStyle(color = colorResource(R.color.background_text_color), fontSize = 13.sp)
                )
                // When forceFree is false there is no button, so the banner has nothing to tap and
                // onClick is never used.
                if (forceFree) {
                    Button(
                        onClick = onClick,
                        modifier = baseModifier.height(40.dp).padding(end = sidePadding.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.primary_700)),
                        content = ArticleComposableSingletons.continueButtonContent
                    )
                }
            }
            // The bottom divider sits in the column below the row.
            Spacer(baseModifier.height(dividerHeight.dp).background(Color.LightGray))
        }
    }
}
