package com.talvarex.evrorex.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.talvarex.evrorex.R

/**
 * Registered while widgets exist: a connectivity change makes every widget reload its stories.
 */
class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context, EvrorexWidgetProvider::class.java))
        manager.notifyAppWidgetViewDataChanged(ids, R.id.listViewWidget)
    }
}
