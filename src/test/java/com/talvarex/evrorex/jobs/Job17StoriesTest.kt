package com.talvarex.evrorex.jobs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ForYouAdapter
import co.lujun.androidtagview.TagView
import com.google.android.material.tabs.TabLayout
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.html
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.views
import com.talvarex.evrorex.models.Articles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Job 17: the Stories tab lists the stories of the user's store in the user's language (a new user's For you, those of the default
 * interests); For you lists those of a language picked there.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job17StoriesTest {

    @Test
    fun storiesTabListsTheStoresStoriesInTheUsersLanguageAndForYouThoseOfAPickedOne() {
        val home = AppRun.home()
        home.findViewById<View>(R.id.navigation_articles).performClick()
        // a user without interests finds the news of the store's country under News (job 18's feed)
        assertTrue(AppRun.until { home.findViewById<TabLayout>(R.id.articleTabLyout)?.let { tabs ->
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.firstOrNull { it.text == "News" }?.view?.performClick() } == true })
        assertTrue(AppRun.texts(home).toString(), AppRun.until { AppRun.texts(home).contains("Port traffic hits a record") })
        assertFalse(AppRun.texts(home).contains("Le levain"))
        home.findViewById<TabLayout>(R.id.articleTabLyout).getTabAt(0)!!.view.performClick()
        // For you lists the store's stories of a new user's default interests (the app's, the catalogue's categories)
        assertTrue(AppRun.texts(home).toString(), AppRun.until { AppRun.texts(home).contains("Why rates will fall") })
        AppRun.show(home, "job17-for-you")
        assertTrue(AppRun.until { views(home.window.decorView, TagView::class.java).any { it.isShown && it.text.toString() == "Francais" } })
        views(home.window.decorView, TagView::class.java).first { it.isShown && it.text.toString() == "Francais" }.performClick()
        assertTrue(AppRun.texts(home).toString(), AppRun.until { AppRun.texts(home).contains("Le levain") })
    }

    @Test
    fun withTheLanguagesRowClosedTheFirstStoryOpensInTheReader() {
        // a first run of its own: the other case's run leaves the onboarding done in the app's preferences
        AppRun.freshProcess()
        try {
            val home = AppRun.home()
            home.findViewById<View>(R.id.navigation_articles).performClick()
            assertTrue(AppRun.until { views(home.window.decorView, TagView::class.java).any { it.isShown && it.text.toString() == "Francais" } })
            // the stories may come after the languages: until then the list holds its loading row
            assertTrue(AppRun.until { views(home.window.decorView, RecyclerView::class.java).any { list ->
                (list.adapter as? ForYouAdapter)?.items?.any { it is Articles } == true } })
            views(home.window.decorView, View::class.java).first { it.id == R.id.closeLang && it.isShown }.performClick()
            val list = views(home.window.decorView, RecyclerView::class.java).first { it.adapter is ForYouAdapter }
            assertEquals("70001", ((list.adapter as ForYouAdapter).items[0] as Articles).artid)
            assertTrue(AppRun.until { list.layout(0, 0, 320, 2000); list.findViewHolderForAdapterPosition(0) != null })
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val reader = AppRun.follow(AppRun.nextStarted(home)!!)
            assertEquals(ArticleActivity::class.java, reader.javaClass)
            assertTrue(AppRun.until { html(reader).contains("Central banks are expected to ease.") })
        } finally {
            AppRun.freshProcess()
        }
    }
}
