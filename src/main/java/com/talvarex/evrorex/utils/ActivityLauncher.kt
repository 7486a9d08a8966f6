/*
 * Starts an activity with an optional single string extra; when the caller is an activity, it also
 * fades between the screens and finishes the caller, so the new screen takes its place. Repeat
 * calls are filtered through ClickThrottle before anything runs.
 */
package com.talvarex.evrorex.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import com.talvarex.evrorex.R

object ActivityLauncher {
    fun launchActivity(context: Context, cls: Class<*>, extrasKey: String?, identifier: String?) {
        if (!ClickThrottle.tryAcquire()) return

        val intent = Intent(context, cls)
        // A non-Activity context has no task to join, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start the activity from it.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // The extra is added only when both key and value are non-empty.
        if (!extrasKey.isNullOrEmpty() && !identifier.isNullOrEmpty()) {
            intent.putExtra(extrasKey, identifier)
        }

        context.startActivity(intent)

        if (context is Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, R.anim.fade_in, R.anim.fade_out)
            } else {
                @Suppress("DEPRECATION")
                context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
            context.finish()
        }
    }
}
