/*
 * Drives the app through AppRun under Robolectric, polling with AppRun.until for each screen state
 * and then checking the intents the app starts and the calls AppRun.server records. The paging
 * test reads the News list as LatestFragment's root view, scrolls it to trigger the next page and
 * follows a tapped row's intent. The link tests share openLink, which follows a VIEW intent to the
 * detail screen. The header test saves a DhConfig into DhServices.configStore before home starts
 * and clears it in a finally block.
 */
package com.talvarex.evrorex.jobs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.DhServices
import com.talvarex.evrorex.fragment.ArticleFragment
import com.talvarex.evrorex.fragment.LatestFragment
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.views
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.DhConfig
import com.talvarex.evrorex.models.FeedConfig
import com.talvarex.evrorex.news.detail.DhNewsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 18: the Stories tab's News page lists the news feed page by page and opens an item; a shared partner-news link
 * opens the news detail with the item the news feed's host serves. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job18PartnerNewsTest {

    @Test
    fun storiesNewsListsTheFeedPageByPageAndOpensAnItem() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start() as FragmentActivity
        home.findViewById<View>(R.id.navigation_articles).performClick()
        // The tab layout may be missing or still filling in at first, hence the null-safe lookup
        // inside the poll; the News tab is expected at index 1.
        assertTrue(AppRun.until { home.findViewById<TabLayout>(R.id.articleTabLyout)?.getTabAt(1)?.text == "News" })
        home.findViewById<TabLayout>(R.id.articleTabLyout).getTabAt(1)!!.view.performClick()
        assertTrue(AppRun.until { home.supportFragmentManager.fragments.any { it is ArticleFragment && it.childFragmentManager.fragments.any { it is LatestFragment } } })
        // The RecyclerView is LatestFragment's own root view, reached through ArticleFragment's
        // child fragment manager, so the cast fails the test if that layout changes.
        val list = home.supportFragmentManager.fragments.first { it is ArticleFragment }.childFragmentManager.fragments
            .first { it is LatestFragment }.requireView() as RecyclerView
        // the feed's first page: ten of the country's twelve news items
        assertTrue(AppRun.until { list.adapter?.itemCount == 10 && "Port traffic hits a record" in AppRun.texts(list) })
        AppRun.settle(2)
        AppRun.show(home, "job18-news")
        // Position 9 is the last of the ten first-page rows; reaching it makes the list request
        // more, and the count then grows to all twelve items.
        list.scrollToPosition(9)
        assertTrue(AppRun.until { list.adapter?.itemCount == 12 })
        // Only the feed's last request is checked, so this proves the scroll asked for page number
        // 1.
        assertEquals("1", AppRun.server.calls("feed").last().param("pageNumber"))
        list.scrollToPosition(11)
        assertTrue(AppRun.until { "New cruise terminal approved" in AppRun.texts(list) })
        AppRun.tapView(home, "New cruise terminal approved")
        // the row opens its item among those around it (the detail's own page is the shared link's, below)
        val opened = shadowOf(home).nextStartedActivity
        // The detail receives the whole list under "articlemodel" and the tapped index under
        // "position"; a missing index gives -1, which makes the lookup throw and fails the test.
        val item = (opened.getSerializableExtra("articlemodel") as List<*>)[opened.getIntExtra("position", -1)] as Articles
        assertEquals("n513", item.artid)
        assertTrue(AppRun.follow(opened) is DhNewsDetailActivity)
    }

    @Test
    fun aSharedNewsLinkShowsTheItemFromTheFeedHost() {
        val news = openLink("n501")
        assertTrue(AppRun.until { "Port traffic hits a record" in AppRun.texts(news) })
        assertTrue(AppRun.texts(news).any { it.startsWith("Harbor Wire") })
        // The item's body reaches the web view through loadDataWithBaseURL, which the shadow
        // records, so the poll reads that call's data rather than rendered text.
        assertTrue(AppRun.until { views(news.window.decorView, WebView::class.java)
            .any { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("Container volumes rose") == true } })
        // A single request for n501 means the detail fetched the item once.
        assertEquals(1, AppRun.server.calls("n501").size)
    }

    @Test
    fun aLinkToNewsTheHostLacksShowsTheFetchError() {
        val news = openLink("n999")
        // The expected text comes from the app's own string resource.
        assertTrue(AppRun.until { news.getString(R.string.error_fetching) in AppRun.texts(news) })
    }

    /** A returning user opens https://www.publisher.example/articles/news/<id> from another app. */
    private fun openLink(id: String): DhNewsDetailActivity {
        Job08ArticleReaderTest.firstRun()
        // The intent names no activity, so follow resolves it to whatever handles the link; the
        // cast in the return fails the test if that is not the news detail.
        val shown = AppRun.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/articles/news/$id")))
        AppRun.show(shown, "job18-$id")
        return shown as DhNewsDetailActivity
    }

    @Test
    fun underTheFeedsHeaderARowOpensItsOwnItem() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // the news feed's settings, as the app keeps them, carry a header message: it shows as the list's first row
        DhServices.configStore.saveConfig(DhConfig("1", FeedConfig(useDhTab = true, feedHeader = "Today's top news")))
        // The config stays saved unless cleared, so the finally block removes it even when an
        // assertion fails.
        try {
            val home = AppRun.start() as FragmentActivity
            home.findViewById<View>(R.id.navigation_articles).performClick()
            assertTrue(AppRun.until { home.findViewById<TabLayout>(R.id.articleTabLyout)?.getTabAt(1)?.text == "News" })
            home.findViewById<TabLayout>(R.id.articleTabLyout).getTabAt(1)!!.view.performClick()
            // Both texts must show together: the header row and the feed row beneath it.
            assertTrue(AppRun.until { AppRun.texts(home).containsAll(listOf("Today's top news", "Rail freight volumes climb")) })
            AppRun.tapView(home, "Rail freight volumes climb")
            val opened = shadowOf(home).nextStartedActivity
            val item = (opened.getSerializableExtra("articlemodel") as List<*>)[opened.getIntExtra("position", -1)] as Articles
            // With the header taking the first row, the intent must still point at the tapped
            // item, n503.
            assertEquals("n503", item.artid)
        } finally {
            DhServices.configStore.clearConfig()
        }
    }
}
