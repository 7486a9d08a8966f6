package com.talvarex.evrorex.jobs

import android.app.Activity
import android.content.ContentValues
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.NotificationCenterActivity
import com.talvarex.evrorex.NotificationPreferencesActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Job 27: a push the app received is listed in the drawer's notifications inbox; its settings keep a switch turned off. */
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

    @Test
    fun preferencesKeepASwitchTurnedOff() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_notification_layout).performClick()
        val inbox = AppRun.follow(AppRun.nextStarted(home)!!)
        inbox.findViewById<View>(R.id.notification_activity_notf_pref).performClick()
        val started = AppRun.nextStarted(inbox)!!
        assertEquals(NotificationPreferencesActivity::class.java.name, started.component!!.className)
        val preferences = AppRun.follow(started)
        assertTrue(AppRun.until { switchOf(preferences, "New issues")?.isChecked == true })
        switchOf(preferences, "New issues")!!.performClick()
        AppRun.settle()
        preferences.finish()
        val reopened = AppRun.follow(started)
        assertTrue(AppRun.until { switchOf(reopened, "New issues") != null })
        assertFalse(switchOf(reopened, "New issues")!!.isChecked)
    }

    /** The switch in the preference row titled `title`, once the row shows. */
    private fun switchOf(activity: Activity, title: String): SwitchCompat? {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == title -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        val row = find(activity.window.decorView)?.parent?.parent as? View
        return row?.findViewById(R.id.notf_pref_switch)
    }
}
