/*
 * Draws the open-source-licenses row of the settings screen: an icon, a localized label and a
 * trailing arrow laid out across the full width. Its text comes from a string resource rather than
 * a literal. The stored Context supplies the font, and a tap anywhere on the row fires onBack
 * through runCallback.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R
import fonts.BrandTypeface

internal class OpenSourceLicensesContent(
    private val onBack: () -> Unit,
    private val activity: Context
) {

    /**
     * Extension on the callback type that only calls invoke and adds no checks.
     */
    private fun Function0<Unit>.runCallback() {
        invoke()
    }

    @Composable
    fun drawContent() {
        // Children are centred vertically, so the 18dp arrow and the text line up with the taller
        // 50dp padded icon.
        Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .clickable { onBack.runCallback() },
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.open_source_icon),
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier
                    .padding(10.dp)
                    .size(30.dp)
            )

            // stringResource resolves R.string.open_source_licenses for the current configuration,
            // so the label follows the device language.
            val text = stringResource(R.string.open_source_licenses)
            Text(
                text = text,
                modifier = androidx.compose.ui.Modifier.padding(10.dp),
                style = TextStyle(
                    fontSize = 18.sp,
                    fontFamily = FontFamily(
                        BrandTypeface.getInstance(this@OpenSourceLicensesContent.activity.applicationContext)
                    )
                ),
                color = androidx.compose.ui.graphics.Color(0xFF262626)
            )

            // The weighted spacer fills the remaining width, so the arrow sits flush against the
            // end of the row.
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
