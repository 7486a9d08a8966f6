package com.talvarex.evrorex.jobs

import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 30: a signed-in user starts the app; the sync check and the sync bring what the server holds for
 * them (favourites, bought issues) into the app's database. */
@RunWith(RobolectricTestRunner::class)
class Job30UserSyncTest {

    @Test
    fun startOfASignedInUserSyncsTheirFavouritesAndIssues() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        AppRun.start {
            it.store("uu501", "favourites", "104", true)
            it.store("uu501", "favourites", "101", true)
            it.store("uu501", "issues", "9002", true)
        }
        val database = MagazineDatabase(RuntimeEnvironment.getApplication())
        assertTrue(AppRun.until { database.hasFavorite("101") && database.getPurchasedIssueIds("101").isNotEmpty() })
        assertEquals("uu501", AppRun.server.calls("checksync").last().param("uid"))
        assertEquals(setOf("101", "104"), database.getFavoriteMagazines("8", "").map { it.magId }.toSet())
        assertEquals(listOf("9002"), database.getPurchasedIssueIds("101"))
    }
}
