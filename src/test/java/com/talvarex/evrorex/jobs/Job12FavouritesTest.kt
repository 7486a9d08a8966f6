package com.talvarex.evrorex.jobs

import android.app.Activity
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.FavouriteFragment
import com.talvarex.evrorex.fragment.FollowingFragment
import com.talvarex.evrorex.fragment.MyCollectionFragmentNew
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 12: My Collections' Faves tab shows the magazines the user keeps as favourites on the server, and
 * their auto-download switch is kept on the server; a signed-out user is sent to sign in; a topic followed on a
 * story's page is kept on the server, shows under My topics and is unfollowed there. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job12FavouritesTest {

    @Test
    fun favesTabShowsTheUsersFavouritesAndKeepsAutoDownload() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start {
            it.store("uu501", "favourites", "101", true)
            it.store("uu501", "favourites", "104", true)
        }
        val faves = openFaves(home)
        val list = faves.findViewById<RecyclerView>(R.id.mGridFavourite)
        // the names come with the magazines' metadata, which the app fetches after the sync (FavMagMetaTask)
        AppRun.until { list.adapter?.itemCount == 2 }
        assertEquals(2, list.adapter?.itemCount)
        faves.findViewById<View>(R.id.auto_download_switch).performClick()
        assertTrue(AppRun.until { AppRun.server.stored("501", "autoDownload") == listOf("Yes") })
    }

    @Test
    fun signedOutUserIsAskedToSignIn() {
        AppRun.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        val home = AppRun.start()
        val prompt = openFaves(home).findViewById<View>(R.id.interactive_button)
        assertTrue(AppRun.until { prompt.isShown })
        prompt.performClick()
        assertEquals(LoginNewActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(AppRun.server.calls("getMyFav").isEmpty())
    }

    @Test
    fun aTopicFollowedOnAStoryShowsUnderMyTopicsAndIsUnfollowedThere() {
        val reader = Job08ArticleReaderTest.openStory("The chip in your kettle") { AppRun.signedIn("501", "rita@reader.example", "Rita Reader") }
        // the story's topics (its keywords) are offered to follow; the user taps Follow on "Chips"
        assertTrue(AppRun.until { Job08ArticleReaderTest.html(reader).contains("followunfollow://Chips") })
        val page = Job08ArticleReaderTest.views(reader.window.decorView, WebView::class.java).first { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("followunfollow://Chips") == true }
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "followunfollow://Chips")
        assertTrue(AppRun.until { AppRun.server.stored("uu501", "keywords") == listOf("Chips") })
        val home = Job08ArticleReaderTest.home
        home.findViewById<View>(R.id.navigation_my_collections).performClick()
        assertTrue(AppRun.until { home.findViewById<TabLayout>(R.id.collectionTabLyout)?.tabCount ?: 0 > 6 })
        home.findViewById<TabLayout>(R.id.collectionTabLyout).getTabAt(6)!!.select()
        AppRun.settle()
        val topics = (home as FragmentActivity).supportFragmentManager.fragments.first { it is MyCollectionFragmentNew }
            .childFragmentManager.fragments.first { it is FollowingFragment }.requireView()
        val list = topics.findViewById<RecyclerView>(R.id.mFollowingGrid)
        assertTrue(AppRun.until { list.childCount == 1 && "Chips" in AppRun.texts(home) })
        AppRun.show(home, "job12-topics")
        // Edit, then the topic's remove icon: the server no longer keeps it
        topics.findViewById<View>(R.id.mTxtEditDone).performClick()
        val remove = list.getChildAt(0).findViewById<View>(R.id.mFolllowingDelete)
        assertTrue(AppRun.until { remove.isShown })
        remove.performClick()
        assertTrue(AppRun.until { AppRun.server.stored("uu501", "keywords").isEmpty() && list.adapter?.itemCount == 0 })
    }

    @Test
    fun loadingTheFavesSendsNoAutoDownloadSetting() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // the switch was turned on in an earlier session; the server keeps it off since
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setBoolean("auto_download_enabled", true)
        val home = AppRun.start { it.store("uu501", "favourites", "101", true) }
        val faves = openFaves(home)
        assertTrue(AppRun.until { faves.findViewById<RecyclerView>(R.id.mGridFavourite).adapter?.itemCount == 1 })
        AppRun.settle()
        assertTrue(AppRun.server.calls("autoDownload").none { it.param("type") == "save" })
        assertTrue(AppRun.server.stored("501", "autoDownload").isEmpty())
    }

    /** Bottom bar "My Collections", then its "Faves" tab; its page's view. */
    private fun openFaves(home: Activity): View {
        home.findViewById<View>(R.id.navigation_my_collections).performClick()
        assertTrue(AppRun.until { home.findViewById<TabLayout>(R.id.collectionTabLyout)?.tabCount ?: 0 > 2 })
        home.findViewById<TabLayout>(R.id.collectionTabLyout).getTabAt(2)!!.select()
        AppRun.settle()
        val collections = (home as FragmentActivity).supportFragmentManager.fragments.first { it is MyCollectionFragmentNew }
        return collections.childFragmentManager.fragments.first { it is FavouriteFragment }.requireView()
    }
}
