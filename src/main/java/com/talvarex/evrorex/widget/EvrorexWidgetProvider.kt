/*
 * Drives a home-screen list widget. Each update binds the list to EvrorexWidgetService through a
 * per-widget intent and sets one click template that opens ArticleActivity with its parent stack.
 * It then hides the progress bar and asks the list to reload. A single ConnectivityReceiver in the
 * companion object is registered on the application context when the first widget instance is
 * enabled. It is unregistered when the last instance is disabled. Failures in either step are only
 * printed.
 */
package com.talvarex.evrorex.widget

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.R

class EvrorexWidgetProvider : AppWidgetProvider() {

    companion object {
        /**
         * Kept in the companion object because the platform creates a new provider instance per
         * broadcast, and onEnabled and onDisabled must act on the same receiver object.
         */
        private val connectivityReceiver = ConnectivityReceiver()
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        Log.d("EvrorexWidget", "Deleted")
    }

    override fun onDisabled(context: Context?) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // the catch keeps that from escaping.
            context?.applicationContext?.unregisterReceiver(connectivityReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onEnabled(context: Context?) {
        Log.d("EvrorexWidget", "Enabled")
        try {
            val filter = IntentFilter().apply {
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            }
            context?.applicationContext?.registerReceiver(connectivityReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        Log.d("EvrorexWidget", "Updated")
        appWidgetIds?.forEach { appWidgetId ->

            val svcIntent = Intent(context, EvrorexWidgetService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // Setting the intent's own URI as its data makes intents for different widget IDs
                // unequal under Intent.filterEquals. Each widget therefore gets its own factory
                // instead of sharing one.
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }

            val intent = Intent(context, ArticleActivity::class.java)
            // From Android 12 a PendingIntent must declare its mutability. It is mutable here so
            // each row's fill-in intent can be merged into this template.
            val pending = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                TaskStackBuilder.create(context).run {
                    addNextIntentWithParentStack(intent)
                    getPendingIntent(
                        0,
                        PendingIntent.FLAG_MUTABLE
                    )
                }
            } else {
                TaskStackBuilder.create(context).run {
                    addNextIntentWithParentStack(intent)
                    getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                }
            }


            val views = RemoteViews(context?.packageName, R.layout.layout_widget)
            views.setRemoteAdapter(R.id.listViewWidget, svcIntent)
            views.setPendingIntentTemplate(R.id.listViewWidget, pending)
            views.setViewVisibility(R.id.progressBar, View.GONE)
            appWidgetManager?.updateAppWidget(appWidgetId, views)
            // Triggers the factory's onDataSetChanged, which refills the articles and thumbnails
            // for this widget.
            appWidgetManager?.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listViewWidget)

        }
    }
}
