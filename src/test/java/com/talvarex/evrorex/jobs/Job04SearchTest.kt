package com.talvarex.evrorex.jobs

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.search.DiscoverMoreActivity
import com.talvarex.evrorex.server.ApiServer
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4: the home screen's search box opens the search; its start page's collections list their magazines; typed words find the store's
 * magazines, and on Discover the pages of its issues, on Tags the clip creators and clips. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class Job04SearchTest {

    @Test
    fun typedWordsFindTheMagazinesWhoseNamesHoldThemAndTheIssuePagesThatDo() {
        val home = AppRun.home()
        home.findViewById<View>(R.id.searchParent).performClick()
        val search = AppRun.follow(AppRun.nextStarted(home)!!)
        assertEquals("com.talvarex.evrorex.search.SearchNewActivity", search.javaClass.name)
        // a collection of the start page lists its magazines only
        assertTrue(AppRun.texts(search).toString(), AppRun.until { AppRun.texts(search).containsAll(listOf("Weekend Reads", "Money Matters")) })
        AppRun.show(search, "job04-start")
        assertTrue(AppRun.tapView(search, "Weekend Reads"))
        val collection = AppRun.follow(AppRun.nextStarted(search)!!)
        assertEquals("com.talvarex.evrorex.MagazineCategoryDetailActivity", collection.javaClass.name)
        assertTrue(AppRun.texts(collection).toString(), AppRun.until { AppRun.texts(collection).containsAll(listOf("Viajes Hoy", "Cuisine et Vins")) })
        assertFalse(AppRun.texts(collection).contains("Market Weekly"))
        search.findViewById<SearchView>(R.id.magazine_searchView).setQuery("weekly", false)
        assertTrue(AppRun.texts(search).toString(), AppRun.until { AppRun.texts(search).contains("Market Weekly") })
        // the result is where the user sees it, on the phone's screen
        assertTrue(onScreen(search.window.decorView, "Market Weekly"))
        search.findViewById<View>(R.id.btn_show_discover).performClick()
        search.findViewById<SearchView>(R.id.magazine_searchView).setQuery("year ahead", true)
        assertTrue(AppRun.texts(search).toString(), AppRun.until { AppRun.texts(search).contains("The Year Ahead - page 1") })
        AppRun.settle(2)
        AppRun.show(search, "job04-discover")
        // the words are on all four pages of the issue: the card offers three and More
        search.findViewById<View>(R.id.btn_page_more).performClick()
        val more = AppRun.follow(AppRun.nextStarted(search)!!)
        assertEquals(DiscoverMoreActivity::class.java, more.javaClass)
        assertTrue(AppRun.texts(more).toString(), AppRun.texts(more).containsAll(listOf("Market Weekly - The Year Ahead", "Page 4")))
        // on Tags, the clip creators and clips that hold the words
        search.findViewById<View>(R.id.btn_show_tags).performClick()
        search.findViewById<SearchView>(R.id.magazine_searchView).setQuery("bread", true)
        assertTrue(AppRun.texts(search).toString(), AppRun.until { "breadhead" in AppRun.texts(search) })
        AppRun.show(search, "job04-tags")
    }

    @Test
    fun theStartPageListsItsCollectionsWhenThePopularKeywordsDoNotLoad() {
        AppRun.freshProcess()
        val server = ApiServer.start()
        // the popular keywords don't load (a server error, as offline)
        val keywords = server.route("getTrendingMagArtNews") { MockResponse().setResponseCode(500) }
        try {
            val home = AppRun.home()
            home.findViewById<View>(R.id.searchParent).performClick()
            val search = AppRun.follow(AppRun.nextStarted(home)!!)
            assertTrue(AppRun.texts(search).toString(), AppRun.until { AppRun.texts(search).containsAll(listOf("Weekend Reads", "Money Matters")) })
        } finally {
            server.route("getTrendingMagArtNews", keywords)
        }
    }

    @Test
    fun theMorePagesScreenStaysOpenWhenTheIssueHasNoPagesLeft() {
        AppRun.freshProcess()
        val home = AppRun.home()
        home.findViewById<View>(R.id.searchParent).performClick()
        val search = AppRun.follow(AppRun.nextStarted(home)!!)
        search.findViewById<View>(R.id.btn_show_discover).performClick()
        search.findViewById<SearchView>(R.id.magazine_searchView).setQuery("year ahead", true)
        assertTrue(AppRun.texts(search).toString(), AppRun.until { AppRun.texts(search).contains("The Year Ahead - page 1") })
        AppRun.settle(2)
        // the issue's pages no longer hold the words: the answer has no hit
        val pages = AppRun.server.route("search_list") { "{\"hits\":[]}" }
        try {
            search.findViewById<View>(R.id.btn_page_more).performClick()
            val more = AppRun.follow(AppRun.nextStarted(search)!!)
            assertEquals(DiscoverMoreActivity::class.java, more.javaClass)
            assertFalse(more.isFinishing)
            assertEquals(View.GONE, more.findViewById<View>(R.id.progress_bar_discover_more).visibility)
        } finally {
            AppRun.server.route("search_list", pages)
        }
    }

    private fun onScreen(view: View, text: String): Boolean = when {
        !view.isShown -> false
        view is TextView && view.text.toString() == text -> view.getGlobalVisibleRect(Rect())
        view is ViewGroup -> (0 until view.childCount).any { onScreen(view.getChildAt(it), text) }
        else -> false
    }
}
