package com.talvarex.evrorex.jobs

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SearchView
import com.google.android.material.tabs.TabLayout
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.BookmarksFragment
import com.talvarex.evrorex.fragment.MyCollectionFragmentNew
import com.talvarex.evrorex.pdf.PDFActivity
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/** Job 10: a bookmark the server keeps for the signed-in user is listed under My Collections -> Bookmarks with its
 * date and opens the reader on its page, whose bookmark icon takes it off the server and keeps it again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job10BookmarksTest {

    @Test
    fun bookmarkOpensTheReaderOnItsPageWhoseIconKeepsItOnTheServer() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // page 3 of issue 9003 (magazine 102, a PDF issue), bookmarked on Nov 20, 2026, as add_bks keeps it
        val home = AppRun.start { it.store("uu501", "bookmarks", "9003_3|102|9003|3|1|1795176000|Circuit Monthly", true) }
        home.findViewById<View>(R.id.navigation_my_collections).performClick()
        assertTrue(AppRun.until { home.findViewById<TabLayout>(R.id.collectionTabLyout)?.tabCount ?: 0 > 5 })
        home.findViewById<TabLayout>(R.id.collectionTabLyout).getTabAt(5)!!.select()
        AppRun.settle()
        val collections = (home as FragmentActivity).supportFragmentManager.fragments.first { it is MyCollectionFragmentNew }
        val list = collections.childFragmentManager.fragments.first { it is BookmarksFragment }.requireView().findViewById<RecyclerView>(R.id.recycler)
        assertTrue(AppRun.until { list.layout(0, 0, 320, 2000); list.childCount > 0 })
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).contains("Nov 20, 2026"))
        // a tap on its page opens the reader on page 3
        list.getChildAt(0).findViewById<View>(R.id.bookmark_image).performClick()
        val reader = AppRun.follow(AppRun.nextStarted(home)!!) as PDFActivity
        assertTrue(AppRun.until { reader.getReaderView()?.displayedViewIndex == 2 })
        AppRun.show(reader, "job10")
        // the page is bookmarked: its icon takes the bookmark off, then keeps it again
        reader.findViewById<View>(R.id.bookmarklay).performClick()
        assertTrue(AppRun.until { AppRun.server.stored("uu501", "bookmarks").isEmpty() })
        AppRun.settle()
        reader.findViewById<View>(R.id.bookmarklay).performClick()
        assertTrue(AppRun.until { AppRun.server.stored("uu501", "bookmarks").singleOrNull()?.startsWith("9003_3|102|9003|3|1|") == true })
    }

    @Test
    fun deletingTheOnlyBookmarkASearchFoundLeavesTheNoResultViewAlone() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start {
            it.store("uu501", "bookmarks", "9003_3|102|9003|3|1|1795176000|Circuit Monthly", true)
            it.store("uu501", "bookmarks", "9004_2|103|9004|2|1|1795176000|Viajes Hoy", true)
        }
        home.findViewById<View>(R.id.navigation_my_collections).performClick()
        assertTrue(AppRun.until { home.findViewById<TabLayout>(R.id.collectionTabLyout)?.tabCount ?: 0 > 5 })
        home.findViewById<TabLayout>(R.id.collectionTabLyout).getTabAt(5)!!.select()
        AppRun.settle()
        val collections = (home as FragmentActivity).supportFragmentManager.fragments.first { it is MyCollectionFragmentNew }
        val page = collections.childFragmentManager.fragments.first { it is BookmarksFragment }.requireView()
        val list = page.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(AppRun.until { list.layout(0, 0, 320, 2000); list.childCount == 2 })
        // the search finds one bookmark, which the user deletes
        page.findViewById<SearchView>(R.id.searchView).setQuery("circuit", false)
        assertTrue(AppRun.until { list.layout(0, 0, 320, 2000); list.childCount == 1 })
        list.getChildAt(0).findViewById<View>(R.id.bookmark_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.until { AppRun.server.stored("uu501", "bookmarks").size == 1 && page.findViewById<View>(R.id.layout_no_result_found).isShown })
        AppRun.settle()
        AppRun.show(home, "job10-search-delete")
        // the other bookmark is kept: the empty-state prompt does not cover the no-result view
        assertFalse(page.findViewById<View>(R.id.interactive_layout).isShown)
    }

    @Test
    fun aBookmarkDeletedOfflineIsTakenOffTheServerWhenTheReaderOpensOnline() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // page 5's bookmark was deleted while offline: the reader keeps it as "<id>___<page>" for its issue
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).putStringSet("Bookmark-9003", setOf("9003_5___5"))
        val home = AppRun.start {
            it.store("uu501", "bookmarks", "9003_3|102|9003|3|1|1795176000|Circuit Monthly", true)
            it.store("uu501", "bookmarks", "9003_5|102|9003|5|1|1795176000|Circuit Monthly", true)
        }
        // back online, the issue opens in the reader, which sends the deletion and forgets it
        val reader = AppRun.follow(Intent(home, PDFActivity::class.java).putExtra("magazineId", "102").putExtra("editionId", "9003"))
        assertTrue(AppRun.until { AppRun.server.stored("uu501", "bookmarks").map { it.substringBefore("|") } == listOf("9003_3") })
        assertTrue(AppRun.until { UserPrefs.getInstance(reader).getStringSet("Bookmark-9003", null) == null })
    }
}
