/*
 * Tests My Collections' Purchased and Clips tabs against server data seeded in `AppRun.start`'s
 * lambda. Stored issue and clipping ids are keyed by the uuid "uu501", and the clippings' details
 * sit in a "posted" JSON array whose `cid` values match those ids. `purchasedTab` and `clipsTab`
 * tap the bottom bar, select a tab by index (3 and 1), and return the page's fragment through
 * `MyCollectionFragmentNew`'s child fragment manager. `texts` flattens a view tree into its
 * TextView texts for the assertions.
 */
package com.talvarex.evrorex.jobs

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.LibraryFragment
import com.talvarex.evrorex.fragment.MyCollectionFragmentNew
import com.talvarex.evrorex.fragment.PurchasesFragment
import com.talvarex.evrorex.models.Clippings
import com.talvarex.evrorex.pdf.PDFActivity
import com.talvarex.evrorex.views.ListDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 13: My Collections' Purchased tab lists the single issues the user bought (as the server holds them)
 * and opens one in the reader; its Clips tab lists the user's clippings and deletes one. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job13LibraryTest {

    @Test
    @Config(qualifiers = "w360dp-h780dp") // a phone tall enough to show the row's Read button
    fun purchasedTabListsTheBoughtIssuesAndOpensOne() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // with nothing bought the tab shows its prompt (and no list)
        val prompt = purchasedTab(AppRun.start() as FragmentActivity).requireView().findViewById<View>(R.id.interactive_layout)
        // With no purchase seeded, the tab's prompt must become visible.
        assertTrue(AppRun.until { prompt.isShown })
        // the app started again once the user has bought an issue
        val home = AppRun.start {
            it.store("uu501", "issues", "9002", true)
            // a clipping the user kept private (job 14's path)
            it.data.add("posted", JsonParser.parseString("""[{"cid": "c901", "uid": "uu501", "issue_id": "9002", "mid": "101", "iid": "9002", "page": "2",
                "notes": "Rates to watch", "view": "private", "ad": "1765000000"}]"""))
            // The id stored for the user matches the `cid` of the posted record, so the clipping's
            // notes can be shown.
            it.store("uu501", "clippings", "c901", true)
        } as FragmentActivity
        val purchases = purchasedTab(home)
        // the filter: "Single issues"
        purchases.requireView().findViewById<View>(R.id.purchaseFilterContainer).performClick()
        // Gives the filter dialog time to appear as a child fragment of the Purchased page.
        AppRun.settle(2)
        val filter = purchases.childFragmentManager.fragments.first { it is ListDialogFragment } as Fragment
        val choices = filter.requireView().findViewById<ListView>(R.id.listView1)
        // Position 1 is the list's second row, the "Single issues" filter. The clicked view,
        // position and id must agree.
        choices.performItemClick(choices.getChildAt(1), 1, 1)
        val list = purchases.requireView().findViewById<RecyclerView>(R.id.purchaseSubscribeGridFrag)
        // Exactly one bought issue is listed, carrying its title.
        assertTrue(AppRun.until { list.adapter?.itemCount == 1 && "The Year Ahead" in texts(list) })
        // once loaded (the loading overlay faded out and gone), the list and its row are drawn
        AppRun.settle(2)
        AppRun.show(home, "job13-purchased")
        // `isShown` also requires every ancestor to be visible, so a list still hidden behind
        // loading fails here.
        assertTrue(list.isShown && list.getChildAt(0).isShown)
        list.getChildAt(0).findViewById<View>(R.id.mBtnRead).performClick()
        // `nextStartedActivity` consumes the intent the Read button started.
        val reader = shadowOf(home).nextStartedActivity
        assertEquals(PDFActivity::class.java.name, reader.component!!.className)
        // The reader receives the issue and magazine ids as string extras.
        assertEquals("9002", reader.getStringExtra("editionId"))
        assertEquals("101", reader.getStringExtra("magazineId"))
        // the Clips tab: the clipping's Delete takes it off the list and the server's
        home.findViewById<TabLayout>(R.id.collectionTabLyout).getTabAt(1)!!.select()
        // Tab 1 is Clips. The test waits for the clipping's notes to be shown.
        assertTrue(AppRun.until { "Rates to watch" in AppRun.texts(home) })
        AppRun.settle(2)
        AppRun.show(home, "job13-clips")
        val clips = home.supportFragmentManager.fragments.first { it is MyCollectionFragmentNew }
            .childFragmentManager.fragments.first { it is LibraryFragment }.requireView().findViewById<RecyclerView>(R.id.mClippingGridFrag)
        clips.getChildAt(0).findViewById<View>(R.id.mBtnClipDelete).performClick()
        // Delete must remove the clipping both from the screen and from the server's store.
        assertTrue(AppRun.until { "Rates to watch" !in AppRun.texts(home) && AppRun.server.stored("uu501", "clippings").isEmpty() })
    }

    @Test
    fun clipsStayListedWhenTheSyncAnswersAfterASearchIsCleared() {
        // `clipsTab` returns only after both clippings are shown.
        val library = clipsTab()
        val search = library.requireView().findViewById<SearchView>(R.id.searchView)
        search.setQuery("Rates", false)
        // A settle after each query change lets the filter apply before the next change.
        AppRun.settle(1)
        search.setQuery("", false)
        AppRun.settle(1)
        // the clips sync answers once the search is cleared
        library.onIssuesUpdated(arrayListOf(Clippings().apply { cid = "c901"; mid = "101"; iid = "9002"; page = "2"; notes = "Rates to watch"; ad = "1765000000" }))
        val list = library.requireView().findViewById<RecyclerView>(R.id.mClippingGridFrag)
        // The list must stay visible and show that clip rather than an empty search state.
        assertTrue(AppRun.until { list.isShown && list.adapter?.itemCount == 1 && "Rates to watch" in texts(list) })
    }

    @Test
    fun aSearchedClipsMenuRemovesThatClip() {
        val library = clipsTab()
        // The lowercase query matches "Bread at dawn", so the filter ignores case.
        library.requireView().findViewById<SearchView>(R.id.searchView).setQuery("bread", false)
        val list = library.requireView().findViewById<RecyclerView>(R.id.mClippingGridFrag)
        assertTrue(AppRun.until { list.adapter?.itemCount == 1 && "Bread at dawn" in texts(list) })
        // The row's menu opens in another window, which is why the remove item is looked up in
        // `AppRun.windows()`.
        list.getChildAt(0).findViewById<View>(R.id.clip_menu).performClick()
        AppRun.windows().firstNotNullOf { it.findViewById<View>(R.id.remove_clip) }.performClick()
        // Row 0 of the filtered list is c902, so removing it leaves only c901.
        assertTrue(AppRun.until { AppRun.server.stored("uu501", "clippings") == listOf("c901") })
    }

    /** My Collections -> Clips, listing the user's clippings "Rates to watch" (c901) and "Bread at dawn" (c902). */
    private fun clipsTab(): LibraryFragment {
        // The signed-in user's uuid "uu501" is the key of the seeded clippings.
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start {
            // Two private clippings on issue 9002, pages 2 and 3. Their notes are the text the
            // Clips tab shows.
            it.data.add("posted", JsonParser.parseString("""[{"cid": "c901", "uid": "uu501", "issue_id": "9002", "mid": "101", "iid": "9002", "page": "2",
                "notes": "Rates to watch", "view": "private", "ad": "1765000000"}, {"cid": "c902", "uid": "uu501", "issue_id": "9002", "mid": "101",
                "iid": "9002", "page": "3", "notes": "Bread at dawn", "view": "private", "ad": "1765000100"}]"""))
            it.store("uu501", "clippings", "c901", true)
            it.store("uu501", "clippings", "c902", true)
        } as FragmentActivity
        home.findViewById<View>(R.id.navigation_my_collections).performClick()
        // Waits until the tab bar is built before selecting by index.
        assertTrue(AppRun.until { home.findViewById<TabLayout>(R.id.collectionTabLyout)?.tabCount ?: 0 > 3 })
        home.findViewById<TabLayout>(R.id.collectionTabLyout).getTabAt(1)!!.select()
        // Both notes must be shown before the fragment is handed to a test.
        assertTrue(AppRun.until { AppRun.texts(home).containsAll(listOf("Rates to watch", "Bread at dawn")) })
        AppRun.settle(2)
        return home.supportFragmentManager.fragments.first { it is MyCollectionFragmentNew }
            .childFragmentManager.fragments.first { it is LibraryFragment } as LibraryFragment
    }

    /** My Collections -> Purchased on the home screen. */
    private fun purchasedTab(home: FragmentActivity): Fragment {
        home.findViewById<View>(R.id.navigation_my_collections).performClick()
        assertTrue(AppRun.until { home.findViewById<TabLayout>(R.id.collectionTabLyout)?.tabCount ?: 0 > 3 })
        // Tab 3 is Purchased.
        home.findViewById<TabLayout>(R.id.collectionTabLyout).getTabAt(3)!!.select()
        AppRun.settle()
        // The page fragment is a child of `MyCollectionFragmentNew`, not of the activity.
        return home.supportFragmentManager.fragments.first { it is MyCollectionFragmentNew }
            .childFragmentManager.fragments.first { it is PurchasesFragment }
    }

    /**
     * Walks the tree depth-first, so texts come in child order. Buttons count too, since they are
     * TextViews, and other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
