package com.talvarex.evrorex.jobs

import android.app.Activity
import android.app.NotificationManager
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.evrivo.MagazineAdapter
import com.google.gson.Gson
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.server.ApiServer
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.mockwebserver.MockResponse
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.TimeUnit

/** Job 31: without a location fix, the Smart Reading Zone tab asks the server for the zones around no
 * location; it finds none, and the tab shows that no zone is open here (no zone or passcode is stored). At a
 * zone's place the app keeps the zone, its access time and the passcode the server holds for it; once the user gives
 * the passcode, the zone's magazines list and open, a Gold one readable there. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job31ReadingZoneTest {

    @Test
    fun withoutALocationFixNoZoneOpens() {
        AppRun.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_srz).performClick()
        assertTrue(AppRun.until { AppRun.server.calls("getGeoFence").isNotEmpty() && home.findViewById<View>(R.id.failurelayout)?.isShown == true })
        assertEquals("", AppRun.server.calls("getGeoFence").last().param("lat"))
        assertEquals("", UserPrefs.getInstance(app).getStringWithDefault("evrivo_name", ""))
        assertEquals("", UserPrefs.getInstance(app).getStringWithDefault("evrivo_passcode", ""))
    }

    @Test
    fun atAZonesPlaceItsPasscodeOpensItsMagazines() {
        AppRun.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        // a zone's link gives the place (lat, lng), which DynamicLinkListener keeps: a fix inside Harbour Library
        app.getSharedPreferences("referral", 0).edit().putString("referrer_lat", "51.5073").putString("referrer_lng", "-0.1275").commit()
        val home = AppRun.home()
        home.findViewById<View>(R.id.navigation_srz).performClick()
        assertTrue(AppRun.until { UserPrefs.getInstance(app).getStringWithDefault("evrivo_name", "") == "Harbour Library" })
        assertEquals("51.5073", AppRun.server.calls("getGeoFence").last().param("lat"))
        assertEquals("4821", UserPrefs.getInstance(app).getStringWithDefault("evrivo_passcode", ""))
        assertTrue(UserPrefs.getInstance(app).getLong("evrivo_valdity") > System.currentTimeMillis() / 1000)
        assertFalse(UserPrefs.getInstance(app).getBoolean("evrivo_verified", false))
        // the zone's magazines open behind its passcode
        assertTrue(AppRun.until { AppRun.windows().any { it.findViewById<View>(R.id.passcode_edit) != null } })
        val dialog = AppRun.windows().last { it.findViewById<View>(R.id.passcode_edit) != null }
        dialog.findViewById<EditText>(R.id.passcode_edit).setText("4821")
        dialog.findViewById<View>(R.id.oklayout).performClick()
        assertTrue(UserPrefs.getInstance(app).getBoolean("evrivo_verified", false))
        // the zone's welcome: its start button carries its word and opens the zone's magazines
        assertTrue(AppRun.until { AppRun.windows().any { it.findViewById<View>(R.id.startreading)?.isShown == true } })
        val start = AppRun.windows().last { it.findViewById<View>(R.id.startreading) != null }.findViewById<TextView>(R.id.startreading)
        assertEquals("START READING", start.text.toString())
        start.performClick()
        assertTrue(AppRun.until { AppRun.texts(home).contains("Market Weekly") })
        // a finger taps the magazine's cover, the card above its name
        fun named(view: View): View? = if (view is TextView && view.text.toString() == "Market Weekly") view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { named(group.getChildAt(it)) } }
        (named(home.findViewById(R.id.activity_main_new_layout))!!.parent as View).findViewById<View>(R.id.sm_cv).performClick()
        val magazine = AppRun.follow(AppRun.nextStarted(home)!!)
        AppRun.show(magazine, "job31-zone-magazine")
        // Market Weekly is a Gold magazine: in the zone its page offers its issue to read, not Gold
        assertTrue(AppRun.texts(magazine).toString(), "Start to read" in AppRun.texts(magazine) && "Read with gold" !in AppRun.texts(magazine))
    }

    @Test
    fun aSignedOutPartnerLinkWithoutAPlaceStillOffersTheLogin() {
        AppRun.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        // a partner's login link (its query kept by DynamicLinkListener) that gives no place
        app.getSharedPreferences("referral", 0).edit().putString("referrer", "splogin=tcs").commit()
        // the link asks a signed-out user to sign in over its zone tab; the user goes back to the tab
        val login = AppRun.start()
        assertEquals(LoginNewActivity::class.java, login.javaClass)
        login.onBackPressed()
        val tab = AppRun.windows().first { it.findViewById<View>(R.id.loginbutton) != null }
        // the zone lookup without a place finds none: the overlay goes and the login button stays
        assertTrue(AppRun.until { tab.findViewById<View>(R.id.onlyProgressLayout).isShown == false })
        val button = tab.findViewById<View>(R.id.loginbutton)
        var home = button.context
        while (home !is Activity) home = (home as ContextWrapper).baseContext
        AppRun.show(home, "job31-partner-link-login")
        assertTrue(button.isShown)
        button.performClick()
        assertEquals(LoginNewActivity::class.java.name, AppRun.nextStarted(home)?.component?.className)
    }

    @Test
    fun arrivingAtAZonePostsANotificationTheSystemShows() {
        AppRun.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("referral", 0).edit().putString("referrer_lat", "51.5073").putString("referrer_lng", "-0.1275").commit()
        val home = AppRun.home()
        home.findViewById<View>(R.id.navigation_srz).performClick()
        val manager = app.getSystemService(NotificationManager::class.java)
        assertTrue(AppRun.until { shadowOf(manager).allNotifications.isNotEmpty() })
        // from Android 8 the system drops a notification whose channel does not exist
        assertTrue(shadowOf(manager).allNotifications.all { it.channelId != null && manager.getNotificationChannel(it.channelId) != null })
    }

    @Test
    fun aFilterChosenWhileTheZonesMagazinesLoadListsEachMagazineOnce() {
        AppRun.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("referral", 0).edit().putString("referrer_lat", "51.5073").putString("referrer_lng", "-0.1275").commit()
        // the network turns slow once the zone opens: its unfiltered page then answers only after the user has chosen a filter
        val slow = java.util.concurrent.atomic.AtomicBoolean(false)
        var slowSince = 0L
        lateinit var zoneMagazines: java.util.function.Function<ApiServer.Call, Any>
        zoneMagazines = AppRun.server().route("magazine-geofence") { call ->
            if (!slow.get() || call.param("cat").isNotEmpty()) zoneMagazines.apply(call)
            else MockResponse().setHeader("Content-Type", "application/json").setBody(Gson().toJson(zoneMagazines.apply(call)))
                .setHeadersDelay(5, TimeUnit.SECONDS).also { slowSince = System.currentTimeMillis() }
        }
        try {
            val home = AppRun.home()
            home.findViewById<View>(R.id.navigation_srz).performClick()
            assertTrue(AppRun.until { AppRun.windows().any { it.findViewById<View>(R.id.passcode_edit) != null } })
            val dialog = AppRun.windows().last { it.findViewById<View>(R.id.passcode_edit) != null }
            dialog.findViewById<EditText>(R.id.passcode_edit).setText("4821")
            dialog.findViewById<View>(R.id.oklayout).performClick()
            assertTrue(AppRun.until { AppRun.windows().any { it.findViewById<View>(R.id.startreading)?.isShown == true } })
            slow.set(true)
            AppRun.windows().last { it.findViewById<View>(R.id.startreading) != null }.findViewById<View>(R.id.startreading).performClick()
            // while the zone's page loads again, the user filters its magazines by Business
            fun shown(view: View, text: String): View? = if (view.isShown && view is TextView && view.text.toString() == text) view
                else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { shown(group.getChildAt(it), text) } }
            assertTrue(AppRun.until { shown(home.window.decorView, "Filter") != null })
            shown(home.window.decorView, "Filter")!!.performClick()
            assertTrue(AppRun.until { AppRun.windows().any { shown(it, "Business") != null } })
            val sheet = AppRun.windows().last { shown(it, "Business") != null }
            shown(sheet, "Business")!!.performClick()
            sheet.findViewById<View>(R.id.btn_done).performClick()
            assertTrue(AppRun.until { AppRun.server.calls("magazine-geofence").any { it.param("cat") == "21" } })
            assertTrue(slowSince > 0 && System.currentTimeMillis() - slowSince < 5000)
            // the unfiltered page's late answer comes too; the list keeps the filtered page alone (the stand-in lists
            // the zone's two magazines for any filter)
            AppRun.until(200) { System.currentTimeMillis() - slowSince > 8000 }
            AppRun.settle()
            fun lists(view: View): List<RecyclerView> = (if (view is RecyclerView && view.adapter is MagazineAdapter) listOf(view) else listOf()) +
                ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { lists(group.getChildAt(it)) } } ?: listOf())
            assertEquals(2, lists(home.window.decorView).single().adapter!!.itemCount)
        } finally {
            AppRun.server.route("magazine-geofence", zoneMagazines)
        }
    }
}
