/*
 * Draws one category tile. It is a centred column that fills its given space and passes the
 * category to onClickCategory when tapped. It shows a circular 60 dp icon loaded from cat_icon,
 * then a 4 dp gap, then the name. The name is set at 13 sp in the BrandTypeface font, in a gray
 * that depends on the system dark theme, centred and ellipsized.
 */
package com.talvarex.evrorex.category

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.compose.components.MAsyncImage
import com.talvarex.evrorex.models.Category
import fonts.BrandTypeface

@Composable
fun ItemCategory(
    context: Context,
    category: Category,
    modifier: Modifier = Modifier,
    onClickCategory: (Category) -> Unit
) {
    // The caller's modifier comes first in the chain, so a size the caller sets bounds what
    // fillMaxSize fills, and the whole tile is the click target.
    Column(
        modifier = modifier
            .fillMaxSize()
            .clickable {
                onClickCategory(category)
            }
            .clip(RectangleShape),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        MAsyncImage(
            modifier = Modifier
                .size(60.dp)
                .align(Alignment.CenterHorizontally)
                .clip(CircleShape),
            model = category.cat_icon,
        )
        Spacer(modifier = Modifier.height(4.dp))
        val categoryTitle = category.name
        val categoryTypeface = BrandTypeface.getInstance(context)
        val textStyle = TextStyle(
            fontFamily = FontFamily(categoryTypeface),
            fontSize = 13.sp
        )
        // Splitting on single spaces sets the line limit: "Sports" gives one element and one line,
        // while "Home and Garden" gives three and allows two lines, with an ellipsis after that. A
        // title with no space, even an empty one, counts as one word.
        val wordArray = categoryTitle.split(" ")
        // Light gray on the dark system theme and darker gray otherwise, parsed from hex on each
        // composition.
        Text(text = categoryTitle,
            modifier = Modifier.fillMaxWidth(),
            color = if (isSystemInDarkTheme()) Color(android.graphics.Color.parseColor("#CFCFCF")) else Color(android.graphics.Color.parseColor("#545454")),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (wordArray.size == 1) 1 else 2,
            style = textStyle)
    }
}
