/*
 * Renders the country row of the settings screen as a full-width rounded card. Tapping it first
 * logs an engagement event and then calls the supplied onLocationClick.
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
fun LocationScreenView(onLocationClick: () -> Unit, context: Context) {
    // The 1 dp top padding sets this card 1 dp lower than the Help and Support card, which has no
    // top padding.
    Surface (
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 15.dp, end = 15.dp, top = 1.dp),
        shape = RoundedCornerShape(6.dp)
    ) {
        SettingsItem(iconRes = R.drawable.location_icon_new, title = stringResource(R.string.location)) {
            // Landing Page and Engagement both carry SP - Country. The event is handed to AppUtils
            // before onLocationClick runs.
            AppUtils.trackEngagement(
                context,
                hashMapOf(
                    "OS" to "Android",
                    "Landing Page" to "SP - Country",
                    "Engagement" to "SP - Country",
                    "Page" to "Settings Page"
                )
            )
            onLocationClick()
        }
    }
}
