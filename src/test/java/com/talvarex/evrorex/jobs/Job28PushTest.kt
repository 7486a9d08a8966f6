/*
 * Feeds push payloads to the app's messaging listener and checks the system notifications it posts
 * and the screens their taps open. The companion's receive builds each payload from an unclosed
 * JSON fragment plus expiry and post-time fields, and hands it to a service instance set up by
 * Robolectric; the notifications test reuses receive and receiveNewIssuePush. Taps are read from
 * each notification's pending intent, as saved by the notification manager's shadow, and then
 * followed into activities.
 */
package com.talvarex.evrorex.jobs

import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.core.app.NotificationCompat
import app.database.MagazineDatabase
import com.google.firebase.messaging.RemoteMessage
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.DetailedNewsActivity
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.MyGCMListener
import com.talvarex.evrorex.NewsSourceActivity
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.html
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.views
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 28: a "new issue" push posts a notification whose tap opens the magazine's page; a news push's opens the news item,
 * and a story's source link its magazine's page of stories. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job28PushTest {

    @Test
    fun newIssueAndNewsPushesOpenTheirItems() {
        val app = RuntimeEnvironment.getApplication()
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        MagazineDatabase(app).saveUserDetails(ContentValues().apply { put("store_id", "4"); put("country_code", "US") })
        AppRun.start()
        receiveNewIssuePush()
        // single() also checks that the first push posts exactly one notification.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Market Weekly", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("The Year Ahead is out", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        // The tap is read from the intent saved inside the notification's pending intent, without
        // sending it.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(IssueActivityNew::class.java.name, tap.component!!.className)
        assertEquals("101", tap.getStringExtra("magazine_id"))
        // Type 3 differs from type 2: its fields name an article and a source rather than a
        // magazine, and its tap opens the news detail screen.
        receive("""{"type":"3","message":"Port traffic hits a record","title":"","art_id":"n501","format":"","src_id":"harbor-wire","time":"",""" +
            """"thumb_url":"","source_name":"Harbor Wire","author":"Newsstand News","uniq_id":"push-2",""")
        val news = AppRun.follow(lastTap())
        assertEquals(DetailedNewsActivity::class.java, news.javaClass)
        // The wait is on the HTML the screen loaded, and that HTML also serves as the failure
        // message.
        assertTrue(html(news), AppRun.until { html(news).contains("<h1>Port traffic hits a record</h1>") })
        assertTrue(html(news).contains("Container volumes rose for the sixth month in a row."))
        // a pushed story of Market Weekly: its source link opens the magazine's page, its stories' category a tab
        receive("""{"type":"3","message":"Why rates will fall","title":"","art_id":"70001","format":"","src_id":"101","time":"",""" +
            """"thumb_url":"","source_name":"Market Weekly","author":"","uniq_id":"push-3",""")
        val story = AppRun.follow(lastTap())
        assertTrue(AppRun.until { html(story).contains("article-source.example") })
        // Of the screen's web views, the one whose last loaded data contains the source link is
        // the one showing the story.
        val page = views(story.window.decorView, WebView::class.java).first { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("article-source.example") == true }
        // Calls the page's web view client as a link tap would, instead of clicking inside
        // rendered HTML.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "http://article-source.example/")
        val source = AppRun.follow(AppRun.nextStarted(story)!!)
        assertEquals(NewsSourceActivity::class.java, source.javaClass)
        fun shown(text: String) = views(source.window.decorView, TextView::class.java).any { it.text.toString() == text && it.isShown }
        // Waits until the magazine's name, its Business category and the story's title are all
        // visible on the source page.
        assertTrue(AppRun.texts(source).toString(), AppRun.until { shown("Market Weekly") && shown("Business") && shown("Why rates will fall") })
    }

    @Test
    fun twoNewIssuePushesEachOpenTheirOwnMagazine() {
        // A new process, so the notification list holds only the two pushes below.
        AppRun.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        MagazineDatabase(app).saveUserDetails(ContentValues().apply { put("store_id", "4"); put("country_code", "US") })
        AppRun.start()
        receiveNewIssuePush()
        receive("""{"type":"2","message":"The spring menus are out","title":"Cuisine et Vins","mag_id":"104","uniq_id":"push-4",""")
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // The notifications come back in posting order, and each keeps its own magazine id, so the
        // second push does not replace the first one's tap.
        assertEquals(listOf("101", "104"), notifications.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("magazine_id") })
    }

    companion object {
        /** What the messaging service hands the app's listener for a new issue of magazine 101. */
        fun receiveNewIssuePush() =
            receive("""{"type":"2","message":"The Year Ahead is out","title":"Market Weekly","mag_id":"101","uniq_id":"push-1",""")

        /** Hands the app's listener a push of the fields (a JSON object's start), valid for a day. */
        fun receive(fields: String) {
            val now = System.currentTimeMillis() / 1000
            // Closes the fragment with an expiry one day after the post time, both in seconds;
            // with now = 1000 this appends ed 87400 and pd 1000 and the closing brace.
            val data = fields + """"ed":"${now + 86400}","pd":"$now"}"""
            // Robolectric creates the service on each call, and the payload travels as the single
            // data entry of the message's bundle.
            Robolectric.setupService(MyGCMListener::class.java).onMessageReceived(RemoteMessage(Bundle().apply { putString("data", data) }))
        }

        /** What a tap on the newest notification opens. */
        fun lastTap(): Intent = shadowOf(shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager).allNotifications.last().contentIntent).savedIntent
    }
}
