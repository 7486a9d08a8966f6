/*
 * Renders the Help and Support row of the settings screen as a full-width rounded card. Tapping it
 * records an engagement event through AppUtils and then hands navigation to the caller's
 * onHelpAndSupportOnClick callback.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.AppUtils

@Composable
fun HelpAndSupport(onHelpAndSupportOnClick:()-> Unit,context: Context) {
    Surface (
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 15.dp, end = 15.dp),
        shape = RoundedCornerShape(6.dp),
    ) {
        // The analytics call runs before onHelpAndSupportOnClick, so the tap is tracked whatever
        // the callback does. The map tags the tap as coming from the Settings Page, with Help as
        // its landing page.
        SettingsItem(iconRes = R.drawable.help_support_logo_new, title = stringResource(R.string.help_support) , onClick = {
            AppUtils.trackEngagement(
                context, hashMapOf(
                    "OS" to "Android", "Landing Page" to "Help",
                    "Engagement" to "SP - Help and Support",
                    "Page" to "Settings Page"
                )
            )
            onHelpAndSupportOnClick()
        } )
    }
}
