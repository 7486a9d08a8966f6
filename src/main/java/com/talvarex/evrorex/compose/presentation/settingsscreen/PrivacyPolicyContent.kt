/*
 * Shows the Privacy Policy entry in settings as one full-width row with an icon, the literal label
 * "Privacy Policy" and a trailing arrow. The class carries a tap callback and a Context that is
 * used only for the font. Tapping anywhere on the row calls onBack via runCallback, and
 * drawContent must be invoked inside a composable.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import fonts.BrandTypeface

internal class PrivacyPolicyContent(
    private val onBack: () -> Unit,
    private val activity: Context
) {

    private fun Function0<Unit>.runCallback() {
        invoke()
    }

    @Composable
    fun drawContent() {
        // No explicit height is set, so the row takes the height of its tallest child: the icon at
        // 50dp including padding, unless the label is taller.
        Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .clickable { onBack.runCallback() },
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.privacy_btn),
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier
                    .padding(10.dp)
                    .size(30.dp)
            )

            // The leading FF of the colour literal is full alpha, so the label is fully opaque
            // dark grey.
            Text(
                text = "Privacy Policy",
                modifier = androidx.compose.ui.Modifier.padding(10.dp),
                style = TextStyle(
                    fontSize = 18.sp,
                    fontFamily = FontFamily(
                        BrandTypeface.getInstance(this@PrivacyPolicyContent.activity.applicationContext)
                    )
                ),
                color = androidx.compose.ui.graphics.Color(0xFF262626)
            )

            Spacer(modifier = androidx.compose.ui.Modifier.weight(1f))
            // The trailing arrow is drawn from R.drawable.left_arrows at 18dp with 10dp padding,
            // 38dp in all.
            Image(
                painter = painterResource(R.drawable.left_arrows),
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier
                    .padding(10.dp)
                    .size(18.dp)
            )
        }
    }
}
