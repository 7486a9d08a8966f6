/*
 * Draws one full-width settings row for the open source licenses entry. The row holds a 30 dp
 * icon, a localized label in the brand font, a flexible gap and an 18 dp arrow at the right edge.
 * The host supplies the onBack callback and the SettingsNewActivity whose application context
 * loads the typeface. Tapping anywhere in the row runs onBack through runAction.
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

class OpenSourceLicensesContent(
    private val onBack: () -> Unit,
    private val activity: SettingsNewActivity,
) {
    /**
     * Invokes the lambda synchronously with no extra handling, so the click handler's behaviour is
     * exactly that of onBack.
     */
    private fun runAction(action: () -> Unit) {
        action()
    }

    @Composable
    fun drawContent() {
        // Applied around each child on every side, so the 30 dp icon takes 50 dp of width and the
        // 18 dp arrow takes 38 dp.
        val padding = 10.dp

        // The typeface comes from the application context, not the activity, and is wrapped in a
        // FontFamily because Compose's TextStyle takes a FontFamily.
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
                painter = painterResource(R.drawable.open_source_icon),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(padding)
                        .size(30.dp),
            )

            Text(
                text = stringResource(id = R.string.open_source_licenses),
                modifier = Modifier.padding(padding),
                color = Color(0xFF262626),
                style =
                    TextStyle(
                        fontSize = 18.sp,
                        fontFamily = fontFamily,
                    ),
            )

            // With weight 1 it takes all the width left after the fixed-size children, which
            // pushes the arrow to the far right.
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
