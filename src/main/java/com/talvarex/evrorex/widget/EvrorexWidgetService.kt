/*
 * Supplies rows for the article widget list. The service hands each widget a factory, whose
 * onDataSetChanged fills an articles list and a parallel thumbnails list before the host calls
 * getCount and getViewAt. With a transport available, articles are fetched from the API at most
 * every three hours and stored through MagazineDatabase. Otherwise the stored widget articles are
 * used, as they are after a failed or empty response. Each row's click fills the provider's
 * template with the whole list and the row position.
 */
package com.talvarex.evrorex.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.database.MagazineDatabase
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.HttpURLConnection
import java.net.URL

class EvrorexWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        // A null intent gives 0 rather than INVALID_APPWIDGET_ID.
        val appWidgetId =
            intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: 0
        return ArticleViewsFactory(applicationContext, appWidgetId)
    }

    class ArticleViewsFactory constructor(
        private val context: Context,
        private val widgetId: Int
    ) : RemoteViewsFactory {

        private var articles = ArrayList<Articles?>()

        /**
         * Indexed in step with articles. If a download throws partway, later rows have no entry
         * and getViewAt leaves their image unset.
         */
        private var thumbnails = ArrayList<Bitmap>()
        /**
         * Time in ms of the last non-empty fetch. A value of 0 means no fetch has succeeded in
         * this factory's lifetime, which forces a fetch.
         */
        private var lastLoadTime = 0L;
        override fun onCreate() {
            Log.d("EvrorexWidget", "onCreate Called")
        }

        override fun onDataSetChanged() {
            val dbHelper = MagazineDatabase(context)
            if (!dbHelper.database.isOpen) dbHelper.openDatabase()
            if (AppUtils.hasActiveTransport(context)) {
                val now = System.currentTimeMillis()
                // Cleared first so a fetch appends to an empty list. The cache paths replace the
                // list object outright.
                articles.clear()
                thumbnails.clear()
                Log.d("WidgetService", "DataSetChanged Called")
                try {
                    val user = dbHelper.userDetails
                    // Articles are fetched again at most every 3 hours; otherwise the stored ones are used
                    if ((now - lastLoadTime >= 3 * 60 * 60 * 1000L) || lastLoadTime == 0L) {
                        // A blank store ID, age rating or stored order ID is replaced by a fixed
                        // default before the request.
                        val storeId =
                            if (user.storeID.isNullOrEmpty()) "1" else user.storeID
                        val ageRating =
                            if (user.ageRating.isNullOrEmpty()) "8" else user.ageRating
                        var orderId =
                            UserPrefs.getInstance(context).getStringPref("mag_orderid")
                        if (orderId.isNullOrEmpty()) orderId =
                            "21,8,38,12,14,15"

                        // runCatching turns a thrown network or parsing exception into a null
                        // response. A null response or missing body leads to the stored articles
                        // below.
                        val response = runCatching {
                            ApiServiceFactory.devCachedService(context).getArticlesForYou(
                                storeId,
                                "en",
                                orderId,
                                "0",
                                ageRating,
                                "1",
                                "8.70.0"
                            ).execute()
                        }.getOrNull()
                        val data = response?.body()
                        if (data?.Articles != null && data.Articles.isNotEmpty()) {
                            // The timestamp moves only on a non-empty result, so a failed or empty
                            // fetch is retried on the next refresh.
                            lastLoadTime = now
                            // The stored set is replaced, not merged, by the up-to-10 articles
                            // kept below.
                            dbHelper.clearWidgetArticles()
                            // the widget shows at most 10 articles
                            for (i in 0 until minOf(10, data.Articles.size)) {
                                val article = data.Articles[i]
                                articles.add(article)
                            }
                            dbHelper.saveWidgetArticles(articles)
                        } else {
                            articles = dbHelper.widgetArticles
                        }
                    } else {
                        articles = dbHelper.widgetArticles
                    }

                    // Downloads run synchronously. A RemoteViewsFactory may block in
                    // onDataSetChanged, and the host shows the loading view meanwhile.
                    articles.forEach {
                        val url =
                            URL(it?.thumb)
                        val conn =
                            (FirebasePerfUrlConnection.instrument(url
                                .openConnection()) as HttpURLConnection)
                        try {
                            conn.doInput = true
                            conn.connect()
                            // use closes the stream even if decoding throws, and the finally block
                            // disconnects either way.
                            val thumb = conn.inputStream.use { BitmapFactory.decodeStream(it) }
                            thumbnails.add(thumb)
                        } finally {
                            conn.disconnect()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Without a transport, only the stored articles are loaded and no thumbnails are
                // downloaded.
                articles = dbHelper.widgetArticles
            }
        }

        override fun onDestroy() {

        }

        override fun getCount(): Int {
            return articles.size
        }

        override fun getLoadingView(): RemoteViews {
            return RemoteViews(context.packageName, R.layout.widget_item_loading)
        }

        override fun getViewAt(position: Int): RemoteViews {
            // Uses widget_item when the screen_type resource equals "1" and widget_item_tab for
            // any other value.
            val rv =
                if (context.resources.getString(R.string.screen_type) == "1") RemoteViews(
                    context.packageName,
                    R.layout.widget_item
                ) else RemoteViews(
                    context.packageName,
                    R.layout.widget_item_tab
                )
            // An out-of-range position or a binding failure is only printed. The row keeps the
            // layout's default contents.
            try {
                val article = articles[position]
                rv.setTextViewText(R.id.txtWidgetArticleTitle, article?.title)
                rv.setTextViewText(R.id.txtWidgetArticleShortDesc, article?.short_desc)
                rv.setTextViewText(R.id.txtMinRead, AppUtils.formatReadTime(context, article?.time_read))
                thumbnails.getOrNull(position)?.let { rv.setImageViewBitmap(R.id.imgWidgetThumb, it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val fillInIntent = Intent().apply {
                val extras = Bundle().apply {
                    // The full list is attached rather than one article, with position marking
                    // which row was tapped.
                    putSerializable("articlemodel", articles)
                }
                putExtras(extras)
                putExtra("position", position)
                putExtra("from", "widgets")
            }
            // The host merges this into the provider's pending-intent template when layoutWidget
            // is tapped.
            rv.setOnClickFillInIntent(R.id.layoutWidget, fillInIntent)
            return rv
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        /**
         * With hasStableIds true, a row's ID is its position, so rows are identified only by
         * index.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

    }
}
