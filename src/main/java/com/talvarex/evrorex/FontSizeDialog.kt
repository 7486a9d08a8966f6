/*
 * Provides a stateless pair of "A" buttons that step a font scale down or up by 0.21 each tap. The
 * caller holds fontSize and receives each new value through onFontSizeChange. Each button is
 * enabled only inside its limit and is grayed near it. zIndex 31 draws the control above its
 * siblings in the same parent.
 */
package com.talvarex.evrorex

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

@Composable
fun FontSizeSlider(
    fontSize: Double,
    onFontSizeChange: (Double) -> Unit,
    modifier: Modifier = Modifier
) {
    val textColor = colorResource(id = R.color.background_text_color)

    Row(
        modifier = modifier
            .size(120.dp, 65.dp)
            .clip(RoundedCornerShape(25.dp))
            .zIndex(31f)
            .background(colorResource(id = R.color.card_background_color)),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Decreasing is allowed while fontSize is at least 0.8, so from 1.0 a tap gives 0.79, and
        // then this button disables.
        Text(
            modifier = Modifier.clickable(enabled = fontSize >= 0.8, onClick = {
                onFontSizeChange.invoke(fontSize - 0.21)
            }).padding(5.dp),
            text = "A",
            color = if (fontSize > 0.8) textColor else Color.Gray,
            fontSize = 16.sp
        )

        Divider(
            modifier = Modifier
                .width(0.6.dp)
                .fillMaxHeight()
                .padding(
                    vertical = 15.dp
                ),
            color = Color.Gray
        )

        // Increasing is allowed while fontSize is at most 1.3, so from 1.0 taps give 1.21 and then
        // 1.42, after which this button disables and turns gray.
        Text(
            modifier = Modifier
                .clickable(enabled = fontSize <= 1.3, onClick = {
                    onFontSizeChange.invoke(fontSize + 0.21)
                }).padding(2.dp),
            text = "A",
            color = if (fontSize <= 1.3) textColor else Color.Gray,
            fontSize = 30.sp
        )

    }

}
