/*
 * Draws a single full-width settings row for location: a 30dp icon, the hardcoded label "Location"
 * and a trailing arrow at the far edge. The class stores only the tap callback and a Context, and
 * drawContent must be called from inside a composable. A tap anywhere on the row runs onBack
 * through the private runCallback helper.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import fonts.BrandTypeface

internal class LocationScreenContent(
    private val onBack: () -> Unit,
    private val activity: Context
) {

    /**
     * Simply invokes the receiver, with nothing to debounce it, so each tap calls onBack again.
     */
    private fun Function0<Unit>.runCallback() {
        invoke()
    }

    @Composable
    fun drawContent() {
        Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .clickable { onBack.runCallback() },
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            // Padding is applied before size, so the icon occupies 10 + 30 + 10 = 50dp each way;
            // with a null contentDescription, accessibility services skip it.
            Image(
                painter = painterResource(R.drawable.location_icon),
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier
                    .padding(10.dp)
                    .size(30.dp)
            )

            Text(
                text = "Location",
                modifier = androidx.compose.ui.Modifier.padding(10.dp),
                style = TextStyle(
                    fontSize = 18.sp,
                    fontFamily = FontFamily(
                        BrandTypeface.getInstance(this@LocationScreenContent.activity.applicationContext)
                    )
                ),
                color = androidx.compose.ui.graphics.Color(0xFF262626)
            )

            Spacer(modifier = androidx.compose.ui.Modifier.weight(1f))
            Image(
                painter = painterResource(R.drawable.left_arrowss),
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier
                    .padding(10.dp)
                    .size(18.dp)
            )
        }
    }
}
