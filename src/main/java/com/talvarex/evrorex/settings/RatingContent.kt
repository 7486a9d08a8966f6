/*
 * Builds the Rate us entry of the settings list as one horizontal, clickable Compose row. The row
 * shows a 30 dp icon, a localized label in the brand font, a flexible gap and an 18 dp arrow. The
 * onBack callback and the SettingsNewActivity for font loading come from the constructor. Clicking
 * the row forwards to onBack through runAction.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import fonts.BrandTypeface

class RatingContent(
    private val onBack: () -> Unit,
    private val activity: SettingsNewActivity,
) {
    /**
     * Runs the given action right away on the calling thread and returns nothing, so any effect
     * comes from the lambda itself.
     */
    private fun runAction(action: () -> Unit) {
        action()
    }

    @Composable
    fun drawContent() {
        // Each child gets this padding on all four sides; for example, the 30 dp icon plus 10 dp
        // each side gives a 50 dp tall slot that sets the row height.
        val padding = 10.dp

        val typeface = BrandTypeface.getInstance(activity.applicationContext)
        val fontFamily = FontFamily(typeface)

        // Items are centred vertically, so the 18 dp arrow and the text line up with the middle of
        // the taller 30 dp icon.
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
                painter = painterResource(R.drawable.rate_us_icon),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(padding)
                        .size(30.dp),
            )

            Text(
                text = stringResource(id = R.string.rate_us),
                modifier = Modifier.padding(padding),
                color = Color(0xFF262626),
                style =
                    TextStyle(
                        fontSize = 18.sp,
                        fontFamily = fontFamily,
                    ),
            )

            Spacer(Modifier.weight(1f))

            // Uses the same arrow drawable and 18 dp size as the licenses row, so the two rows
            // match.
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
