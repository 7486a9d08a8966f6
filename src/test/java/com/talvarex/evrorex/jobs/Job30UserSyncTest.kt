/*
 * Checks that what the server stores for a user reaches the app's database, both on a start with a
 * stored session and on signing in while the app runs. Server state is seeded through store calls
 * before the app asks for it. Results are read straight from MagazineDatabase as well as from the
 * Faves screen.
 */
package com.talvarex.evrorex.jobs

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.database.MagazineDatabase
import com.google.android.material.tabs.TabLayout
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.FavouriteFragment
import com.talvarex.evrorex.fragment.MyCollectionFragmentNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Job 30: a signed-in user starts the app; the sync check and the sync bring what the server holds for
 * them (favourites, bought issues) into the app's database, as does signing in, with no restart. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job30UserSyncTest {

    @Test
    fun startOfASignedInUserSyncsTheirFavouritesAndIssues() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // Seeded under uu501, the uid that the sync check is expected to carry for user 501.
        AppRun.start {
            it.store("uu501", "favourites", "104", true)
            it.store("uu501", "favourites", "101", true)
            it.store("uu501", "issues", "9002", true)
        }
        val database = MagazineDatabase(RuntimeEnvironment.getApplication())
        // Issue 9002 is expected among magazine 101's purchased ids, so the wait ends once
        // favourite 101 and that issue are both stored.
        assertTrue(AppRun.until { database.hasFavorite("101") && database.getPurchasedIssueIds("101").isNotEmpty() })
        assertEquals("uu501", AppRun.server.calls("checksync").last().param("uid"))
        // The set comparison ignores order but fails on any favourite beyond the two seeded.
        assertEquals(setOf("101", "104"), database.getFavoriteMagazines("8", "").map { it.magId }.toSet())
        assertEquals(listOf("9002"), database.getPurchasedIssueIds("101"))
    }

    @Test
    fun signingInSyncsTheUsersFavouritesAndIssuesWithoutARestart() {
        val login = Job22SignInTest.signIn("open-sesame") {
            it.store("uu501", "favourites", "102", true)
            it.store("uu501", "favourites", "103", true)
            it.store("uu501", "issues", "9002", true)
        }
        assertTrue(AppRun.until { login.isFinishing })
        // the sync's later steps go on after the screen has closed
        val database = MagazineDatabase(login)
        // A database opened with the finished sign-in screen's context reads the same stored data;
        // the wait covers sync steps that run after that screen closed.
        assertTrue(AppRun.until { database.getFavoriteMagazines("8", "").size == 2 && database.getPurchasedIssueIds("101").isNotEmpty() })
        // My Collections -> Faves on the home screen the sign-in started from
        val home = Job22SignInTest.home
        home.findViewById<View>(R.id.navigation_my_collections).performClick()
        // Faves is the third tab, so more than two tabs must exist before index 2 is selected.
        assertTrue(AppRun.until { home.findViewById<TabLayout>(R.id.collectionTabLyout)?.tabCount ?: 0 > 2 })
        home.findViewById<TabLayout>(R.id.collectionTabLyout).getTabAt(2)!!.select()
        val faves = (home as FragmentActivity).supportFragmentManager.fragments.first { it is MyCollectionFragmentNew }
            .childFragmentManager.fragments.first { it is FavouriteFragment }.requireView().findViewById<RecyclerView>(R.id.mGridFavourite)
        // The Faves grid shows both synced magazines without the app restarting.
        assertTrue(AppRun.until { faves.adapter?.itemCount == 2 })
        AppRun.show(home, "job30-faves")
        assertEquals(setOf("102", "103"), database.getFavoriteMagazines("8", "").map { it.magId }.toSet())
        assertEquals(listOf("9002"), database.getPurchasedIssueIds("101"))
    }
}
