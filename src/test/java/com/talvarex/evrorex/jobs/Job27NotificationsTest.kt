/*
 * Drives the notification inbox and the notification preference screens through the app's drawer,
 * checking what a received push, a flipped switch and two deletions leave on screen. Pushes come
 * in through the push test's companion helpers, and screens are reached by clicking views and
 * following the intents they start. preferencesOf returns the preferences screen's intent, so a
 * test can open that screen, finish it and open it again from the same intent; switchOf finds a
 * preference's switch by the title text shown in its row.
 */
package com.talvarex.evrorex.jobs

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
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

/** Job 27: a push the app received is listed in the drawer's notifications inbox; its settings keep a switch turned off,
 * and an e-mail preference turned on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job27NotificationsTest {

    @Test
    fun inboxListsTheReceivedPush() {
        val app = RuntimeEnvironment.getApplication()
        // Clears three preference flags and saves a store id and country code before the first
        // start, the same preparation the push and link tests make.
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        MagazineDatabase(app).saveUserDetails(ContentValues().apply { put("store_id", "4"); put("country_code", "US") })
        val home = AppRun.start()
        Job28PushTest.receiveNewIssuePush()
        home.findViewById<View>(R.id.navigation_notification_layout).performClick()
        val started = AppRun.nextStarted(home)!!
        // The started screen is checked by class before the intent is followed, so a wrong screen
        // fails here rather than in the text wait.
        assertEquals(NotificationCenterActivity::class.java.name, started.component!!.className)
        val inbox = AppRun.follow(started)
        assertTrue(AppRun.until { AppRun.texts(inbox).contains("The Year Ahead is out") })
    }

    @Test
    fun preferencesKeepASwitchTurnedOff() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val started = preferencesOf(AppRun.start())
        val preferences = AppRun.follow(started)
        // The switch must first show as on, so the click below flips it from a known state.
        assertTrue(AppRun.until { switchOf(preferences, "New issues")?.isChecked == true })
        switchOf(preferences, "New issues")!!.performClick()
        AppRun.settle()
        preferences.finish()
        // Reopens from the same intent as the first opening, so the off state must come from what
        // the screen kept after the click, not from anything the intent carries.
        val reopened = AppRun.follow(started)
        assertTrue(AppRun.until { switchOf(reopened, "New issues") != null })
        assertFalse(switchOf(reopened, "New issues")!!.isChecked)
    }

    @Test
    fun anEmailPreferenceTurnedOnIsTheOnlyOneChanged() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // the server holds offers and trending stories off, the others on
        val started = preferencesOf(AppRun.start { server -> listOf("eoffer", "etrend").forEach { server.store("501", "email $it", "0", true) } })
        val preferences = AppRun.follow(started)
        val emails = listOf("Offers and discounts", "New issues of your favourites", "Trending stories", "Recommended articles", "Weekend digest")
        // The last row showing is taken as the whole list having loaded before any switch state is
        // read.
        assertTrue(AppRun.until { switchOf(preferences, emails[4]) != null })
        // The expected order follows the emails list: offers and trending stories were stored as 0
        // on the server, so positions 0 and 2 start off and the rest start on.
        assertEquals(listOf(false, true, false, true, true), emails.map { switchOf(preferences, it)!!.isChecked })
        switchOf(preferences, emails[0])!!.performClick()
        AppRun.settle()
        AppRun.show(preferences, "job27-email-preferences")
        preferences.finish()
        val reopened = AppRun.follow(started)
        assertTrue(AppRun.until { switchOf(reopened, emails[4]) != null })
        // Only position 0 changes, from false to true, after the reopen; every other switch keeps
        // the state it loaded with.
        assertEquals(listOf(true, true, false, true, true), emails.map { switchOf(reopened, it)!!.isChecked })
    }

    @Test
    fun deletingOneOfTwoPushesKeepsMarkAllAsReadAndDeletingTheLastShowsTheEmptyInbox() {
        AppRun.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        MagazineDatabase(app).saveUserDetails(ContentValues().apply { put("store_id", "4"); put("country_code", "US") })
        val home = AppRun.start()
        Job28PushTest.receiveNewIssuePush()
        // The payload is an unfinished JSON object ending in a comma; receive closes it with its
        // own expiry and post-time fields.
        Job28PushTest.receive("""{"type":"2","message":"The spring menus are out","title":"Cuisine et Vins","mag_id":"104","uniq_id":"push-4",""")
        home.findViewById<View>(R.id.navigation_notification_layout).performClick()
        val inbox = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.until { AppRun.texts(inbox).containsAll(listOf("The Year Ahead is out", "The spring menus are out")) })
        inbox.findViewById<View>(R.id.notification_activity_msgdelete).performClick()
        // Waits for a delete icon, clicks the first one findViewById returns and yields whether
        // the wait succeeded.
        fun deleteFirst() = AppRun.until { inbox.findViewById<View>(R.id.delete_image)?.isShown == true }.also { inbox.findViewById<View>(R.id.delete_image).performClick() }
        assertTrue(deleteFirst())
        // Counts the remaining entries by the endings of the two push messages; exactly one must
        // be left.
        assertTrue(AppRun.until { AppRun.texts(inbox).count { it.endsWith(" is out") || it.endsWith(" are out") } == 1 })
        assertTrue(inbox.findViewById<View>(R.id.txtMarkAsRead).isShown)
        assertTrue(deleteFirst())
        // After the last entry is deleted, the failure layout stands for the empty inbox.
        assertTrue(AppRun.until { inbox.findViewById<View>(R.id.notification_activity_failure_layout).isShown })
    }

    /** Drawer notifications -> the inbox's preferences icon: the intent of the preferences screen. */
    private fun preferencesOf(home: Activity): Intent {
        home.findViewById<View>(R.id.navigation_notification_layout).performClick()
        val inbox = AppRun.follow(AppRun.nextStarted(home)!!)
        inbox.findViewById<View>(R.id.notification_activity_notf_pref).performClick()
        return AppRun.nextStarted(inbox)!!.also { assertEquals(NotificationPreferencesActivity::class.java.name, it.component!!.className) }
    }

    /** The switch in the preference row titled `title`, once the row shows. */
    private fun switchOf(activity: Activity, title: String): SwitchCompat? {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == title -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // The row is taken as the title's grandparent; if the title is missing or nests
        // differently, the cast gives null and so does the result.
        val row = find(activity.window.decorView)?.parent?.parent as? View
        return row?.findViewById(R.id.notf_pref_switch)
    }
}
