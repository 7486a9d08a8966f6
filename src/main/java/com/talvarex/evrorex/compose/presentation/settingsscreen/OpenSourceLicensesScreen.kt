/*
 * Draws the open source licences row of the settings list as a rounded surface wrapping a
 * SettingsItem. Tapping it records an engagement event tagged with the Help landing page, then
 * calls the supplied callback, which decides what happens next.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.AppUtils
import java.util.HashMap

@Composable
fun OpenSourceLicensesScreen(
    context: Context,
    onOpenSourceClick: () -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 15.dp, top = 1.dp, end = 15.dp),
        shape = RoundedCornerShape(6.dp)
    ) {
        val openSource = stringResource(R.string.open_source_licences)
        // Keyed on context and callback, so the same click lambda is kept across recompositions
        // and rebuilt only when either changes. The event is sent before the callback runs, so it
        // is logged ahead of any navigation the callback performs.
        val onClick = remember(context, onOpenSourceClick) {
            {
                val screenviews = HashMap<String, String>()
                screenviews["OS"] = "Android"
                screenviews["Landing Page"] = "Help"
                screenviews["Engagement"] = "SP - Open Source License"
                screenviews["Page"] = "Settings Page"
                AppUtils.trackEngagement(context, screenviews)
                onOpenSourceClick()
            }
        }
        SettingsItem(iconRes = R.drawable.open_source_icon_new, title = openSource, onClick = onClick)
    }
}
