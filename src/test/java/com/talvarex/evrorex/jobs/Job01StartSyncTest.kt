package com.talvarex.evrorex.jobs

import androidx.work.impl.WorkManagerImpl
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.server.ApiServer
import com.talvarex.evrorex.utils.UserPrefs
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication
import java.io.File
import java.util.function.Function

/** Job 1: the start sets up the store of the user's country and syncs the config, categories and languages
 * (the languages of all stores: the start asks for no store); its font download worker stores the server's fonts. */
@RunWith(RobolectricTestRunner::class)
class Job01StartSyncTest {

    @Test
    fun firstRunTakesTheStoreOfItsCountryAndThatStoresCategoriesAndLanguages() {
        // a device runs the app in the process named after its package, where WorkManager runs the work it schedules
        val context = RuntimeEnvironment.getApplication()
        context.applicationInfo.processName = context.packageName
        ShadowApplication.setProcessName(context.packageName)
        AppRun.start { it.data.addProperty("country", "GB") }
        val database = MagazineDatabase(context).apply { openDatabase() }
        assertEquals("7", database.userDetails.storeID)
        assertEquals("GB", UserPrefs.getInstance(context).getStringPref("defaultStore"))
        assertEquals(listOf("Business", "Technology", "Food"), database.getCategories("1").map { it.name })
        assertEquals(setOf("en", "es", "fr", "hi"), database.languages.map { it.lang_code }.toSet())
        assertEquals(1, UserPrefs.getInstance(context).getInt("enableNotificationPrompt"))
        // the start's font download worker stores the server's fonts (copies of the app's own); a later start downloads neither again
        val fonts = mapOf("Teko-Bold.ttf" to "Oswald-Regular.ttf", "Lora-Bold.otf" to "fonts/newshunt-bold.otf")
        val folder = File(context.filesDir, "EvrorexFonts")
        assertTrue(AppRun.until(60) {
            fonts.all { (name, copy) -> File(folder, name).let { it.isFile && it.readBytes().contentEquals(File("src/main/assets", copy).readBytes()) } }
        })
        // the font list, which names where the fonts come from, is fetched over TLS
        assertTrue(AppRun.server.calls("getFonts").all { it.scheme == "https" })
        AppRun.start()
        assertTrue(AppRun.until(60) { AppRun.server.calls("getFonts").isNotEmpty() })
        AppRun.settle()
        assertTrue(AppRun.server.calls.none { it.path.startsWith("/fonts/") })
    }

    @Test
    fun aCountryWithNoStoreTakesTheDefaultStoreAndChecksItsNews() {
        AppRun.start { it.data.addProperty("country", "DE") }
        assertEquals("4", MagazineDatabase(RuntimeEnvironment.getApplication()).apply { openDatabase() }.userDetails.storeID)
        // the store is asked for once, and the default store's news is looked up
        assertEquals(1, AppRun.server.calls("getCc").size)
        assertEquals(1, AppRun.server.calls("getCountries").size)
    }

    @Test
    fun aPartnerSessionEndedAtStartKeepsTheUsersParentalControl() {
        // a partner (sp-login) user rated "8", signed in by email; the partner has ended the session: its refresh token comes back empty
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val context = RuntimeEnvironment.getApplication()
        MagazineDatabase(context).saveUserDetails(android.content.ContentValues().apply { put("is_fb_usr", "0") })
        context.getSharedPreferences("referral", 0).edit().putString("referrer", "splogin=tcs").commit()
        try {
            AppRun.start { it.route("getRefreshToken") { mapOf("userId" to "501", "expires" to "0", "refresh_token" to "") } }
            // the start logs the user out and keeps the parental control of the rating "8"
            assertTrue(AppRun.until { UserPrefs.getInstance(context).getStringPref("uuid") == "0" })
            assertTrue(UserPrefs.getInstance(context).getBooleanDefaultFalse("selected_parental_control"))
        } finally {
            AppRun.server.route("getRefreshToken") { MockResponse().setResponseCode(404).setBody("{\"status\":\"0\",\"message\":\"not served\"}") }
        }
    }

    @Test
    fun aFontCutOffMidDownloadIsFetchedAgainAtTheNextStart() {
        val context = RuntimeEnvironment.getApplication()
        context.applicationInfo.processName = context.packageName
        ShadowApplication.setProcessName(context.packageName)
        AppRun.freshProcess()
        // a font that the device has not yet got; the network drops halfway through its first download
        val prepare = { server: ApiServer -> server.data.getAsJsonObject("fonts").getAsJsonObject("files").addProperty("Teko-Light.ttf", "Oswald-Regular.ttf") }
        var cut = false
        lateinit var fonts: Function<ApiServer.Call, Any>
        fonts = AppRun.server().route("fonts/") { call ->
            val answer = fonts.apply(call)
            if (cut || call.name != "Teko-Light.ttf") answer else MockResponse().also { cut = true }
                .setChunkedBody((answer as MockResponse).getBody()!!, 1024).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
        }
        try {
            AppRun.start(prepare)
            assertTrue(AppRun.until(60) { cut })
            AppRun.settle()
            // the next start fetches that font again, whole (into the files of the context the app's WorkManager runs its workers with)
            AppRun.start(prepare)
            val font = File(WorkManagerImpl.getInstance(context)!!.applicationContext.filesDir, "EvrorexFonts/Teko-Light.ttf")
            assertTrue(AppRun.until(60) { font.isFile && font.readBytes().contentEquals(File("src/main/assets/Oswald-Regular.ttf").readBytes()) })
        } finally {
            AppRun.server.route("fonts/", fonts)
            AppRun.freshProcess()
        }
    }
}
