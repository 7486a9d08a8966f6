/*
 * Handles the broadcast the share chooser sends after the user picks an app. It reads the shared
 * item's DHShareModel and the chosen component from the intent, then sends one "share" event with
 * both.
 */
package com.talvarex.evrorex.utils

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.talvarex.evrorex.models.DHShareModel

/**
 * Receives the target the user picked in the share chooser and reports the share with the
 * shared item's details.
 */
class ShareBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // From API 33 the typed getParcelableExtra overload is used; older releases fall back to
        // the deprecated untyped one. Either call yields null when the extra is missing.
        val model = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra("DHShareModel", DHShareModel::class.java)
        else @Suppress("DEPRECATION") intent.getParcelableExtra<DHShareModel>("DHShareModel")
        val target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
        else @Suppress("DEPRECATION") intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
        // Values come from nullable sources, so a missing model or target puts null values into
        // the event parameters rather than skipping the event.
        val params = hashMapOf<String, Any?>(
            "article_id" to model?.articleId,
            "magazine_id" to model?.magId,
            "format_type" to model?.formatType,
            "page_no" to model?.pageNo,
            "platform" to target?.packageName
        )
        // The event section is read from UserPrefs at the moment of the share.
        sendDHEvent(context, "share", model?.userDetails, null, UserPrefs.getInstance(context).eventSection, params, true)
    }
}
