/*
 * Shows one Privacy Policy settings row inside a padded card with rounded corners. A tap first
 * logs a page-view event with fixed properties through AppUtils.trackPageView, and only then runs
 * the caller's onPrivacyOnClick callback.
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
import java.util.HashMap

@Composable
fun PrivacyPolicyScreen(context : Context, onPrivacyOnClick : () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 15.dp, top = 1.dp, end = 15.dp),
        shape = RoundedCornerShape(6.dp)
    ) {
        SettingsItem(R.drawable.privacy_policy_icon_new, stringResource(R.string.privacy_policy), onClick = {
            updatePrivacyPolicyScreen(context = context, onPrivacyOnClick = onPrivacyOnClick)
        })
    }
}

/**
 * Builds a new map of four fixed string properties on every tap, so each event carries the same
 * values. The callback runs only after trackPageView returns, so if tracking throws, the callback
 * is skipped.
 */
private fun updatePrivacyPolicyScreen(context : Context,onPrivacyOnClick : () -> Unit) {
    val prop = HashMap<String, String>()
    prop["OS"] = "Android"
    prop["Landing Page"] = "Help"
    prop["Engagement"] = "SP - Privacy and Policy"
    prop["Page"] = "Settings Page"
    AppUtils.trackPageView(context, prop)
    onPrivacyOnClick()
}
