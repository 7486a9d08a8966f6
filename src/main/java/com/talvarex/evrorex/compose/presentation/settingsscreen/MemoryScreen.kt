/*
 * Shows the Memory settings entry as a rounded card with one SettingsItem row; tapping that row
 * reports an engagement event and then calls onMemoryClick.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.AppUtils

/**
 * Padding follows fillMaxWidth, so the card spans the parent's width with its content inset 15dp
 * at each side and 1dp on top.
 */
@Composable
fun MemoryScreen(
    onMemoryClick: () -> Unit,
    context: Context,
) = Card(
    shape =
        RoundedCornerShape(6.dp),
    modifier =
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 15.dp, top = 1.dp, end = 15.dp),
) {
    SettingsItem(R.drawable.memory_icon_new, stringResource(R.string.memory)) {
        // Tracking comes first, so the event call is made before onMemoryClick can navigate away
        // from this screen.
        AppUtils.trackEngagement(
            context,
            hashMapOf(
                "OS" to "Android",
                "Landing Page" to "SP - Memory",
                "Engagement" to "SP - Memory",
                "Page" to "Settings Page",
            ),
        )
        onMemoryClick()
    }
}
