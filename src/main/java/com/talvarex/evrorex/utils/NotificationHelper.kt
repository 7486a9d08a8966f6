/*
 * Asks for the POST_NOTIFICATIONS runtime permission and records a status string in UserPrefs. It
 * also reports whether notifications are currently enabled for the app, through
 * NotificationManagerCompat.
 */
package com.talvarex.evrorex.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat

import androidx.core.content.ContextCompat

object NotificationHelper {
    private const val PERMISSION_REQUEST_CODE = 1

    @JvmStatic
    fun requestPostNotificationPermission(activity: Activity, requestCode: Int) {
        val shared = UserPrefs.getInstance(activity).apply {
            // "pending" is written first, and the branch below overwrites it in both cases.
            putStringValue("POST_NOTIFICATION_PERMISSION_STATUS", "pending")
        }
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous. The user's answer arrives later in the activity's
            // permission-result callback, tagged with requestCode.
            ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), requestCode)
            shared.putStringValue("POST_NOTIFICATION_PERMISSION_STATUS", "denied")
        } else {
            shared.putStringValue("POST_NOTIFICATION_PERMISSION_STATUS", "granted")
        }
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        val notificationManager = NotificationManagerCompat.from(context)
        return notificationManager.areNotificationsEnabled()
    }
}
