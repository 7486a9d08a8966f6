/*
 * Builds the share row of the settings screen as a callable object created with a click callback
 * and a Context; calling the instance runs the private row builder inside composition. The
 * full-width row runs onClick on a tap anywhere on it. It lays out a 24dp share icon, the label in
 * the brand font, a weighted spacer and an 18dp trailing arrow.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import fonts.BrandTypeface

class ShareItem (
    private val onClick: () -> Unit,
    private val activity: Context,
) {
    /**
     * invoke makes an instance usable as ShareItem(onClick, context)() from composable code.
     */
    @Composable
    operator fun invoke() { renderShare() }
    @Composable
    private fun renderShare() =
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable { onClick() },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description, so only the label identifies this row to
            // accessibility services.
            Image(
                painter =
                    painterResource(
                        id =
                            R.drawable.share_icon,
                    ),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(10.dp)
                        .size(24.dp),
            )
            // The label is a literal rather than a string resource, so it shows the same text in
            // every locale. The font comes from BrandTypeface.getInstance, called with the
            // application context of the stored Context.
            Text(
                text = "Share app",
                color =
                    Color(
                        0XFF262626,
                    ),
                style =
                    TextStyle(
                        fontSize = 18.sp,
                        fontFamily =
                        FontFamily(
                            BrandTypeface.getInstance(
                                activity.applicationContext,
                            ),
                        ),
                    ),
                modifier =
                    Modifier
                        .padding(10.dp),
            )
            // The weighted spacer takes the remaining width, so the arrow sits at the row's end
            // and SpaceBetween has no space left to spread.
            Spacer(
                modifier =
                    Modifier
                        .weight(1f),
            )
            Image(
                painter =
                    painterResource(id = R.drawable.left_arrowss),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(10.dp)
                        .size(18.dp),
            )
        }
}
