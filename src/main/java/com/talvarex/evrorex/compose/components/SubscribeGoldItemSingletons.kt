/*
 * Holds one composable lambda, built once inside an object, that draws a white "Try Now" label in
 * a semibold font with horizontal padding. Its RowScope receiver lets it be passed wherever
 * row-scoped content is expected, such as a button's content slot.
 */
package com.talvarex.evrorex.compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R

object SubscribeGoldItemSingletons {
    val tryNowLambda: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Try Now",
            modifier = Modifier
                .padding(horizontal = 10.dp),
            color = Color.White,
            fontSize = 16.sp,
            fontFamily = FontFamily(Font(R.font.hindsemibold))
        )
    }
}
