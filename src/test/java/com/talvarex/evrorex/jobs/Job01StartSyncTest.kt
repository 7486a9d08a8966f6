package com.talvarex.evrorex.jobs

import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication
import java.io.File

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
        AppRun.start()
        assertTrue(AppRun.until(60) { AppRun.server.calls("getFonts").isNotEmpty() })
        AppRun.settle()
        assertTrue(AppRun.server.calls.none { it.path.startsWith("/fonts/") })
    }
}
