/*
 * Tests saving stories from the article reader: each `action_save` tap must reach the server store
 * keyed by the user's uuid ("uu901" for signed-in id "901"). Saved stories must be listed once
 * under My Collections' Saved tab and open with the saved icon. The tests also check that a second
 * account on the same device can save the same story, and that a guest is sent to login with
 * nothing saved. They rely on `Job08ArticleReaderTest`'s `openStory`, whose lambda signs in before
 * the story opens, and on its `html`, `views` and `home` helpers.
 */
package com.talvarex.evrorex.jobs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.database.MagazineDatabase
import com.google.android.material.tabs.TabLayout
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.ArticleActivity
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

/** Job 11: a signed-in reader saves stories; the server keeps it and My Collections -> Saved articles lists each once and opens it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job11SavedArticlesTest {

    @Test
    fun twoSavedStoriesAreKeptForTheUserAndEachListedOnceUnderSaved() {
        val reader = openStory("Why rates will fall") { AppRun.signedIn("901", "reader@example.com", "Reader") } as ArticleActivity
        assertTrue(AppRun.until { Job08ArticleReaderTest.html(reader).contains("Central banks") })
        shadowOf(reader).clickMenuItem(R.id.action_save)
        // The first save stores only this story's id.
        assertTrue(AppRun.until { AppRun.server.stored("uu901", "saved_articles") == listOf("70001") })
        // the reader pages on to the next story and saves it too
        reader.viewPager.currentItem = reader.viewPager.currentItem + 1
        // Waits for the next page's text, so the next save tap applies to the new story.
        assertTrue(AppRun.until { Job08ArticleReaderTest.html(reader).contains("Five companies") })
        shadowOf(reader).clickMenuItem(R.id.action_save)
        // The second save appends to the list rather than replacing it: ["70001"] becomes
        // ["70001", "70002"].
        assertTrue(AppRun.until { AppRun.server.stored("uu901", "saved_articles") == listOf("70001", "70002") })
        // `home` is the home activity that `openStory` started from.
        val home = Job08ArticleReaderTest.home
        val titles = listOf("Why rates will fall", "Small caps to watch")
        // Filled by `listed` on every call; its last value is used after the loop to find the row
        // to tap.
        var rows: List<TextView> = emptyList()
        // both are listed, each once, on the first visit and on coming back to the tab
        repeat(2) {
            // Leaving for Home and returning makes the second pass re-enter the tab, where
            // duplicates would show.
            home.findViewById<View>(R.id.navigation_home).performClick()
            home.findViewById<View>(R.id.navigation_my_collections).performClick()
            AppRun.settle()
            val tabs = home.findViewById<TabLayout>(R.id.collectionTabLyout)
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == home.getString(R.string.saved_articles) }.select()
            AppRun.settle()
            // Lays out every shown list so its rows exist, collects the TextViews whose text is a
            // wanted title, and returns the texts sorted so order does not matter.
            val listed = {
                rows = views(home.window.decorView, RecyclerView::class.java).filter { it.isShown }.onEach { it.layout(0, 0, 320, 2000) }
                    .flatMap { list -> views(list, TextView::class.java).filter { it.text.toString() in titles } }
                rows.map { it.text.toString() }.sorted()
            }
            assertTrue(AppRun.until { listed().containsAll(titles) })
            AppRun.settle()
            // After settling, exact equality catches a duplicate row. For example, ["Small caps…",
            // "Why…", "Why…"] passes `containsAll` but fails here.
            assertEquals(titles.sorted(), listed())
        }
        // a saved story opens with its text
        var row: View = rows.first { it.text.toString() == "Small caps to watch" }
        // The title TextView may not carry the click listener, so the loop climbs parents until
        // one does.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        val saved = AppRun.follow(AppRun.nextStarted(home)!!)
        // Below, the save icon is compared by `constantState`, which drawables loaded from the
        // same resource share.
        assertTrue(AppRun.until { Job08ArticleReaderTest.html(saved).contains("Five companies with strong balance sheets.") })
        // and is known as saved
        assertEquals(saved.getDrawable(R.drawable.stories_saved)!!.constantState, (saved as ArticleActivity).menu.findItem(R.id.action_save).icon!!.constantState)
    }

    @Test
    fun aStoryTheLastAccountSavedOnTheDeviceIsSavedForTheNextAccountWhenItTapsSave() {
        val first = openStory("Why rates will fall") { AppRun.signedIn("901", "reader@example.com", "Reader") } as ArticleActivity
        assertTrue(AppRun.until { Job08ArticleReaderTest.html(first).contains("Central banks") })
        shadowOf(first).clickMenuItem(R.id.action_save)
        // Account 901 has now saved story 70001 on this device.
        assertTrue(AppRun.until { AppRun.server.stored("uu901", "saved_articles") == listOf("70001") })
        // another reader signs in on the same device, opens that story and taps save
        val reader = openStory("Why rates will fall") { AppRun.signedIn("902", "second@example.com", "Second") } as ArticleActivity
        assertTrue(AppRun.until { Job08ArticleReaderTest.html(reader).contains("Central banks") })
        shadowOf(reader).clickMenuItem(R.id.action_save)
        // The save must be stored under the second uuid, even though the device already knows the
        // story as saved.
        assertTrue(AppRun.until { AppRun.server.stored("uu902", "saved_articles") == listOf("70001") })
    }

    @Test
    fun aGuestWhoTapsSaveIsSentToLoginAndNothingIsSaved() {
        // No lambda is given, so the story opens as a guest.
        val reader = openStory("The chip in your kettle")
        assertTrue(AppRun.until { Job08ArticleReaderTest.html(reader).contains("Every appliance") })
        shadowOf(reader).clickMenuItem(R.id.action_save)
        // `peek` leaves the intent queued; the test polls until the login activity is requested.
        assertTrue(AppRun.until { shadowOf(reader).peekNextStartedActivity()?.component?.className == LoginNewActivity::class.java.name })
        // No save request reached the server.
        assertEquals(0, AppRun.server.calls("add_art").size)
        // The database is opened before the query, and holds no saved ids either.
        assertEquals(0, MagazineDatabase(reader).apply { openDatabase() }.getSavedArticleIds("").size)
    }
}
