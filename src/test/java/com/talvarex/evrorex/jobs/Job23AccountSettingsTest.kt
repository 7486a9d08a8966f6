package com.talvarex.evrorex.jobs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.database.MagazineDatabase
import com.facebook.FacebookSdk
import com.google.android.material.tabs.TabLayout
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.MoveToInternalFGService
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.ComposeMainActivity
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
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Job 23: a signed-in user opens settings from the drawer, then the account page, and logs out; the
 * settings' Language page lists the store's languages and keeps the one picked. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job23AccountSettingsTest {

    @Test
    fun accountPageLogsTheUserOut() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // on a device the Facebook SDK's merged init provider has set it up (the tree's manifest has neither it
        // nor an app id); the logout signs out of it
        FacebookSdk.setApplicationId("0")
        FacebookSdk.setClientToken("0")
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_settings_layout).performClick()
        val settings = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.tapText(settings, "rita@reader.example"))
        AppRun.settle()
        assertTrue(AppRun.tapText(settings, "Log out"))
        assertTrue(AppRun.until { MagazineDatabase(settings).userDetails.userID.isNullOrEmpty() })
        assertEquals("You have logged out successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun settingsLanguagePageKeepsThePickedLanguage() {
        AppRun.freshProcess()
        val home = AppRun.home("Technology")
        home.findViewById<View>(R.id.navigation_settings_layout).performClick()
        val settings = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.tapText(settings, "Language"))
        assertTrue(AppRun.texts(settings).toString(), AppRun.until { AppRun.texts(settings).containsAll(listOf("All", "Espanol", "Spanish")) })
        assertTrue(AppRun.tapText(settings, "Spanish"))
        assertTrue(AppRun.tapText(settings, "Done"))
        val prefs = UserPrefs.getInstance(settings)
        assertTrue(AppRun.until { "es" in prefs.getStringSet("Set_Language", emptySet()) })
        assertTrue(prefs.getStringWithDefault("stories_lang", "").split(",").contains("es"))
    }

    @Test
    fun theDrawerProfileHeaderOpensTheAccountSettings() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_header).performClick()
        val started = AppRun.nextStarted(home, 5)
        assertEquals(ComposeMainActivity::class.java.name, started?.component?.className)
        assertTrue(started!!.getBooleanExtra("SHOW_SETTINGS", false))
    }

    @Test
    fun aStoreChangeFinishesWhenTheKeptNewsCountryListIsCutShort() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val app = RuntimeEnvironment.getApplication()
        // the news-country list kept from an earlier download was cut short
        UserPrefs.getInstance(app).putStringValue("getnewscountries", """{"stores":[{"4":"United Sta""")
        val settings = settingsFromACoupon(app)
        // the last tab lists the stores; the user picks another one and submits it
        settings.findViewById<TabLayout>(R.id.tabLayout).let { it.getTabAt(it.tabCount - 1)!!.select() }
        val stores = settings.findViewById<ListView>(R.id.country_list)
        var row: View? = null
        assertTrue(AppRun.until {
            stores.layout(0, 0, 480, 2000)
            row = (0 until stores.childCount).map { stores.getChildAt(it) }.firstOrNull { "India" in AppRun.texts(it) }
            row != null
        })
        stores.performItemClick(row, stores.getPositionForView(row), 0)
        settings.findViewById<View>(R.id.btnLocSubmit).performClick()
        // the store is saved, the wait ends and the settings screen hears of the change
        assertTrue(AppRun.until { shadowOf(settings).resultCode == 121 })
        assertEquals("1", MagazineDatabase(settings).userDetails.storeID)
    }

    @Test
    fun theSettingsAccountTabLogsOutAUserSignedInWithEmail() {
        val app = signedInReadyToLogOut()
        val settings = settingsFromACoupon(app)
        // the user turns to the settings' account tab
        var tab: View = Job08ArticleReaderTest.views(settings.window.decorView, TextView::class.java).first { it.text.toString() == "Account" }
        while (!tab.isClickable) tab = tab.parent as View
        tab.performClick()
        AppRun.settle()
        AppRun.show(settings, "job23-settings-account")
        assertTrue(AppRun.tapView(settings, "Log out"))
        assertTrue(AppRun.until { MagazineDatabase(settings).userDetails.userID.isNullOrEmpty() })
    }

    @Test
    fun aSignInTheServerEndedLogsOutAtStartAndDropsTheFilterPassword() {
        val app = signedInReadyToLogOut()
        // the password the user gave the parental filter (FilterActivity)
        UserPrefs.getInstance(app).putString("your_password", "4321")
        // the sync check at start answers that the user's sign-in has ended
        AppRun.start { it.store("uu501", "signed out", "1", true) }
        assertTrue(AppRun.until { MagazineDatabase(app).userDetails.userID.isNullOrEmpty() })
        // the forced logout goes on to drop the signed-out user's filter password
        assertTrue(AppRun.until { UserPrefs.getInstance(app).getStringWithDefault("your_password", "") == "" })
    }

    @Test
    fun theMoveOfDownloadsToTheAppsFolderEndsItsService() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val app = RuntimeEnvironment.getApplication()
        File(Environment.getExternalStorageDirectory(), ".Evrorex/101/9002").apply { mkdirs() }.resolve("1.pdf").writeText("page one")
        val service = moveAtStart()
        assertTrue(AppRun.until { shadowOf(service).isStoppedBySelf })
        assertEquals(app.filesDir.path + "/.Evrorex", UserPrefs.getInstance(app).getStringWithDefault("user_storage", ""))
        assertEquals("page one", File(app.filesDir, ".Evrorex/101/9002/1.pdf").readText())
    }

    @Test
    fun aMoveWhoseCopyFailsKeepsTheDownloadsWhereTheyAre() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val app = RuntimeEnvironment.getApplication()
        val external = File(Environment.getExternalStorageDirectory(), ".Evrorex")
        File(external, "101/9001").apply { mkdirs() }.resolve("1.pdf").writeText("first issue")
        File(external, "102/9002").apply { mkdirs() }.resolve("1.pdf").writeText("second issue")
        // the app's folder holds a folder where the second issue's page is to go, so that page's copy fails
        File(app.filesDir, ".Evrorex/102/9002/1.pdf").mkdirs()
        // the user keeps later downloads on a memory card, where the settings' storage tab moved them
        val card = File(app.getExternalFilesDirs(null).last(), ".Evrorex").path
        UserPrefs.getInstance(app).putStringValue("user_storage", card)
        val service = moveAtStart()
        assertTrue(AppRun.until { shadowOf(service).isStoppedBySelf })
        assertEquals(card, UserPrefs.getInstance(app).getStringWithDefault("user_storage", ""))
        assertEquals("first issue", File(external, "101/9001/1.pdf").readText())
        assertEquals("second issue", File(external, "102/9002/1.pdf").readText())
    }

    /** A signed-in user's start that finds downloads on shared storage hands them to the move service (AutoClearMemoryTask), which runs. */
    private fun moveAtStart(): MoveToInternalFGService {
        val app = RuntimeEnvironment.getApplication()
        // a device has room in the app's folder; Robolectric's file systems report none
        ShadowStatFs.registerStats(app.filesDir, 1000, 1000, 1000)
        // a new process holds no campaign flag left by an earlier test's logout (the home screen would rebuild itself)
        com.talvarex.evrorex.utils.campaignActive = false
        AppRun.start()
        var started: Intent? = null
        assertTrue(AppRun.until {
            started = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == MoveToInternalFGService::class.java.name }
            started != null
        })
        return Robolectric.buildService(MoveToInternalFGService::class.java, started).create().startCommand(0, 1).get()
    }

    /** A coupon in the notifications inbox opens the settings screen (SettingsActivity). */
    /** Signs in a user by e-mail; a logout also signs out of Facebook, whose SDK it needs set up. */
    private fun signedInReadyToLogOut(): Context {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val app = RuntimeEnvironment.getApplication()
        FacebookSdk.setApplicationId("0")
        FacebookSdk.setClientToken("0")
        FacebookSdk.sdkInitialize(app)
        return app
    }

    private fun settingsFromACoupon(app: Context): Activity {
        val now = System.currentTimeMillis() / 1000
        MagazineDatabase(app).saveNotification("-1", "", "A coupon for you", "Newsstand", "https://www.zinebox.example/coupon/WELCOME10",
            "push-c1", "$now", "${now + 86400}", "0", null)
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_notification_layout).performClick()
        val inbox = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.until { AppRun.tapView(inbox, "A coupon for you") })
        return AppRun.follow(AppRun.nextStarted(inbox)!!)
    }
}
