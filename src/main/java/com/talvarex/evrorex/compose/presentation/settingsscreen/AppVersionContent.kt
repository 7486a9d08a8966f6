package com.talvarex.evrorex.compose.presentation.settingsscreen

import com.talvarex.evrorex.settings.SettingsNewActivity
import androidx.compose.runtime.Composable

/**
 * The app-version row: icon, the R.string.app_version label, then the arrow; a tap runs action.
 * The row is drawn by the settings screen's own AppVersionContent, which holds the same UI.
 */
@Composable
fun AppVersionContent(
    action: () -> Unit,
    activity: SettingsNewActivity
) {
    com.talvarex.evrorex.settings.AppVersionContent(action, activity).Content()
}
