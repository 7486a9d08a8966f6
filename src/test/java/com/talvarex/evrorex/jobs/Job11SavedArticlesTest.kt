package com.talvarex.evrorex.jobs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.database.MagazineDatabase
import com.google.android.material.tabs.TabLayout
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.openStory
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.views
import com.talvarex.evrorex.login.LoginNewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 11: a signed-in reader saves a story; the server keeps it and My Collections -> Saved articles lists it and opens it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job11SavedArticlesTest {

    @Test
    fun aSavedStoryIsKeptForTheUserAndListedUnderSaved() {
        val reader = openStory("The chip in your kettle") { AppRun.signedIn("901", "reader@example.com", "Reader") }
        assertTrue(AppRun.until { Job08ArticleReaderTest.html(reader).contains("Every appliance") })
        shadowOf(reader).clickMenuItem(R.id.action_save)
        assertTrue(AppRun.until { AppRun.server.stored("uu901", "saved_articles") == listOf("70003") })
        val home = Job08ArticleReaderTest.home
        home.findViewById<View>(R.id.navigation_my_collections).performClick()
        AppRun.settle()
        val tabs = home.findViewById<TabLayout>(R.id.collectionTabLyout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == home.getString(R.string.saved_articles) }.select()
        AppRun.settle()
        var row: View? = null
        assertTrue(AppRun.until {
            row = views(home.window.decorView, RecyclerView::class.java).filter { it.isShown }.onEach { it.layout(0, 0, 320, 2000) }
                .firstNotNullOfOrNull { list -> views(list, TextView::class.java).firstOrNull { it.text.toString() == "The chip in your kettle" } }
            row != null
        })
        // the saved story opens with its text
        while (!row!!.hasOnClickListeners()) row = row!!.parent as View
        row!!.performClick()
        val saved = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.until { Job08ArticleReaderTest.html(saved).contains("Every appliance now carries a computer.") })
    }

    @Test
    fun aGuestWhoTapsSaveIsSentToLoginAndNothingIsSaved() {
        val reader = openStory("The chip in your kettle")
        assertTrue(AppRun.until { Job08ArticleReaderTest.html(reader).contains("Every appliance") })
        shadowOf(reader).clickMenuItem(R.id.action_save)
        assertTrue(AppRun.until { shadowOf(reader).peekNextStartedActivity()?.component?.className == LoginNewActivity::class.java.name })
        assertEquals(0, AppRun.server.calls("add_art").size)
        assertEquals(0, MagazineDatabase(reader).apply { openDatabase() }.getSavedArticleIds("").size)
    }
}
