package com.talvarex.evrorex.jobs

import android.content.ContentValues
import android.view.View
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.NotificationCenterActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Job 27: a push the app received is listed in the drawer's notifications inbox. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job27NotificationsTest {

    @Test
    fun inboxListsTheReceivedPush() {
        val app = RuntimeEnvironment.getApplication()
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        MagazineDatabase(app).saveUserDetails(ContentValues().apply { put("store_id", "4"); put("country_code", "US") })
        val home = AppRun.start()
        Job28PushTest.receiveNewIssuePush()
        home.findViewById<View>(R.id.navigation_notification_layout).performClick()
        val started = AppRun.nextStarted(home)!!
        assertEquals(NotificationCenterActivity::class.java.name, started.component!!.className)
        val inbox = AppRun.follow(started)
        assertTrue(AppRun.until { AppRun.texts(inbox).contains("The Year Ahead is out") })
    }
}
