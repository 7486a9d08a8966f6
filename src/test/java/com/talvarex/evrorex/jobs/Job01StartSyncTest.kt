package com.talvarex.evrorex.jobs

import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 1: the start sets up the store of the user's country and syncs the config, categories and languages
 * (the languages of all stores: the start asks for no store). */
@RunWith(RobolectricTestRunner::class)
class Job01StartSyncTest {

    @Test
    fun firstRunTakesTheStoreOfItsCountryAndThatStoresCategoriesAndLanguages() {
        AppRun.start { it.data.addProperty("country", "GB") }
        val context = RuntimeEnvironment.getApplication()
        val database = MagazineDatabase(context).apply { openDatabase() }
        assertEquals("7", database.userDetails.storeID)
        assertEquals("GB", UserPrefs.getInstance(context).getStringPref("defaultStore"))
        assertEquals(listOf("Business", "Technology", "Food"), database.getCategories("1").map { it.name })
        assertEquals(setOf("en", "es", "fr", "hi"), database.languages.map { it.lang_code }.toSet())
        assertEquals(1, UserPrefs.getInstance(context).getInt("enableNotificationPrompt"))
    }
}
