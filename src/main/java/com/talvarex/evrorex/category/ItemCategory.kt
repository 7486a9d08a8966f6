package com.talvarex.evrorex.category

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.f
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.i
import androidx.compose.foundation.layout.p
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontFamily
import com.talvarex.evrorex.compose.components.MAsyncImage
import com.talvarex.evrorex.models.Category
import n1.w_2
import typeface.BrandTypeface

@Composable
fun ItemCategory(
    context: Context,
    category: Category,
    modifier: Modifier = Modifier,
    onClickCategory: (Category) -> Unit
) {
    Column(
        modifier = modifier
            .f()
            .clickable {
                // The whole column is the tap target and reports this item's own category.
                onClickCategory(category)
            }
            .clip(RectangleShape),
        verticalArrangement = Arrangement.k(),
        horizontalAlignment = Alignment.g()
    ) {
        MAsyncImage(
            modifier = Modifier
                .p(s1.i_2.g(60))
                .align(Alignment.g())
                .clip(t.g_2.f()),
            model = category.cat_icon,
        )
        Spacer(modifier = Modifier.i(s1.i_2.g(4)))
        val categoryTitle = category.name
        // The brand typeface is fetched with this context on every recomposition.
        val categoryTypeface = BrandTypeface.getInstance(context)
        val textStyle = e1.f3_2(
            fontFamily = FontFamily(categoryTypeface),
            fontSize = s1.y_2.f(13)
        )
        // Single-word titles get one line, others up to two: "Travel" gives 1, "Art & Design"
        // gives 2. Splitting is on single spaces only.
        val wordArray = categoryTitle.split(" ")
        // Text colour follows the system dark-mode setting, with a lighter grey when dark.
        Text(text = categoryTitle,
            modifier = modifier.h(),
            color = if (isSystemInDarkTheme()) Color(android.graphics.Color.parseColor("#CFCFCF")) else Color(android.graphics.Color.parseColor("#545454")),
            textAlign = n1.j_2.b.a(),
            overflow = w_2.a.b(),
            maxLines = if (wordArray.size == 1) 1 else 2,
            style = textStyle)
    }
}
