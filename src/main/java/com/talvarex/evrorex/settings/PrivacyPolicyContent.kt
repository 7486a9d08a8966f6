/*
 * Renders the Privacy Policy row of the settings screen as a single clickable Compose Row. The row
 * holds a 30 dp icon, a fixed English label, a flexible gap and an 18 dp arrow. The host passes in
 * the onBack callback and the SettingsNewActivity used to load the brand typeface. drawContent
 * must be called from within a composable, and a tap anywhere in the row calls onBack.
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

class PrivacyPolicyContent(
    private val onBack: () -> Unit,
    private val activity: SettingsNewActivity,
) {
    /**
     * Calls the passed lambda immediately; it exists so the clickable block can forward onBack
     * without wrapping it again.
     */
    private fun runAction(action: () -> Unit) {
        action()
    }

    @Composable
    fun drawContent() {
        val padding = 10.dp

        // The typeface is resolved through the application context each time drawContent runs,
        // then turned into a FontFamily for the label's TextStyle.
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
            // A null contentDescription marks the icon as decorative for accessibility services,
            // so the text beside it carries the row's meaning.
            Image(
                painter = painterResource(R.drawable.privacy_btn),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(padding)
                        .size(30.dp),
            )

            Text(
                text = "Privacy Policy",
                modifier = Modifier.padding(padding),
                color = Color(0xFF262626),
                style =
                    TextStyle(
                        fontSize = 18.sp,
                        fontFamily = fontFamily,
                    ),
            )

            // Fills the leftover width between the label and the arrow, so the arrow stays flush
            // right at any screen width.
            Spacer(Modifier.weight(1f))

            Image(
                painter = painterResource(R.drawable.left_arrows),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(padding)
                        .size(18.dp),
            )
        }
    }
}
