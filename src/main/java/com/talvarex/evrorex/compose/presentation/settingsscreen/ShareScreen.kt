/*
 * Draws the share-app row of the settings list as a rounded surface wrapping a SettingsItem with
 * the share icon and string. A tap logs an engagement event with the landing page "NA", then hands
 * control to the supplied callback.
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
fun ShareScreen(
    context: Context,
    onShareClick: () -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 15.dp, end = 15.dp),
        shape = RoundedCornerShape(6.dp),
    ) {
        val logout = stringResource(R.string.share_app)
        // Remembered on context and callback, so recompositions reuse the lambda. A new callback
        // instance from the caller rebuilds it.
        val onClick = remember(context, onShareClick) {
            {
                // A fresh map is built on each tap, so separate events never share one mutable
                // map.
                val screenviews = HashMap<String, String>()
                screenviews["OS"] = "Android"
                screenviews["Landing Page"] = "NA"
                screenviews["Engagement"] = "SP - Share App"
                screenviews["Page"] = "Settings Page"
                AppUtils.trackEngagement(context, screenviews)
                onShareClick()
            }
        }
        SettingsItem(iconRes = R.drawable.share_icon_new, title = logout, onClick = onClick)
    }
}
