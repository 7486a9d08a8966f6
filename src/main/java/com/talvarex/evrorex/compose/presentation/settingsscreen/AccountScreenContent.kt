package com.talvarex.evrorex.compose.presentation.settingsscreen

import com.talvarex.evrorex.settings.SettingsNewActivity
import android.content.Context
import androidx.compose.runtime.Composable

/**
 * The account-section header: profile row with name and e-mail from
 * SettingsNewActivity.getUserDetails(activity), a divider, and the membership row with text as its
 * subtitle. A tap on the profile row runs action. The settings screen's own AccountScreenContent
 * holds the same UI and draws it.
 */
@Composable
fun AccountScreenContent(
    action: () -> Unit,
    activity: SettingsNewActivity,
    context: Context,
    text: CharSequence,
) {
    com.talvarex.evrorex.settings.AccountScreenContent(action, activity, context, text).Draw()
}
