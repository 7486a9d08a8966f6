/*
 * Draws the Share app row of the settings screen as a Compose Row that fills the width and reacts
 * to taps. It lays out a 24 dp icon, a fixed label in the brand font, a weighted spacer and an 18
 * dp arrow. The constructor takes the onBack callback and the SettingsNewActivity whose
 * application context supplies the font. A tap anywhere on the row calls onBack.
 */
package com.talvarex.evrorex.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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

class ShareContent(
    private val onBack: () -> Unit,
    private val activity: SettingsNewActivity,
) {
    /**
     * Executes the action as soon as it is called; the row's click lambda uses it to run onBack.
     */
    private fun runAction(action: () -> Unit) {
        action()
    }

    @Composable
    fun drawContent() {
        // Applied to every child, so the 24 dp share icon occupies 44 dp and the 18 dp arrow 38 dp
        // across.
        val padding = 10.dp

        val typeface = BrandTypeface.getInstance(activity.applicationContext)
        val fontFamily = FontFamily(typeface)

        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        runAction(onBack)
                    },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.share_icon),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(padding)
                        .size(24.dp),
            )

            Text(
                text = "Share app",
                modifier = Modifier.padding(padding),
                color = Color(0xFF262626),
                style =
                    TextStyle(
                        fontSize = 18.sp,
                        fontFamily = fontFamily,
                    ),
            )

            // The weight lets the spacer absorb all remaining width, keeping the arrow at the
            // right edge.
            Spacer(Modifier.weight(1f))

            Image(
                painter = painterResource(R.drawable.left_arrowss),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(padding)
                        .size(18.dp),
            )
        }
    }
}
