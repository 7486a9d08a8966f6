package com.talvarex.evrorex.jobs

import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat
import app.database.MagazineDatabase
import com.google.firebase.messaging.RemoteMessage
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.MyGCMListener
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 28: a "new issue" push posts a notification whose tap opens the magazine's page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job28PushTest {

    @Test
    fun newIssuePushOpensTheMagazine() {
        val app = RuntimeEnvironment.getApplication()
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        MagazineDatabase(app).saveUserDetails(ContentValues().apply { put("store_id", "4"); put("country_code", "US") })
        AppRun.start()
        receiveNewIssuePush()
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Market Weekly", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("The Year Ahead is out", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(IssueActivityNew::class.java.name, tap.component!!.className)
        assertEquals("101", tap.getStringExtra("magazine_id"))
    }

    companion object {
        /** What the messaging service hands the app's listener for a new issue of magazine 101, valid for a day. */
        fun receiveNewIssuePush() {
            val now = System.currentTimeMillis() / 1000
            val data = """{"type":"2","message":"The Year Ahead is out","title":"Market Weekly","mag_id":"101",""" +
                """"uniq_id":"push-1","ed":"${now + 86400}","pd":"$now"}"""
            Robolectric.setupService(MyGCMListener::class.java).onMessageReceived(RemoteMessage(Bundle().apply { putString("data", data) }))
        }
    }
}
