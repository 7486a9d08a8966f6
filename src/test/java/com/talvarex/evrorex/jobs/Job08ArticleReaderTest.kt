/*
 * Robolectric tests of the article reader: opening a story from the Stories tab, its text, font
 * size and Spanish translation, the guest login gate, EZ read contents, a deep link to a missing
 * story and video links. openStory prepares state through firstRun, then runs `prepare` before
 * home starts, so preferences set there take effect. It keeps the home activity in the companion's
 * `home`. html reads what each WebView was last given through loadDataWithBaseURL, and views
 * collects views of a type from a tree.
 */
package com.talvarex.evrorex.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.ArticleWebPageFragment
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
import org.robolectric.shadows.ShadowDialog

/** Job 8: a story picked on the Stories tab opens in the reader with its full text; the font size changes; it is read in
 * Spanish. An issue's EZ read contents list its stories with their pages. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job08ArticleReaderTest {

    @Test
    fun storyFromForYouOpensWithItsTextTheFontGrowsAndItReadsInSpanish() {
        val reader = openStory("The chip in your kettle")
        assertTrue(AppRun.until { html(reader).contains("Every appliance now carries a computer.") })
        assertTrue(AppRun.texts(reader).contains("Circuit Monthly"))
        shadowOf(reader).clickMenuItem(R.id.action_font_size)
        // The condition is never true, so this only runs the looper for the call's full limit,
        // giving the font dialog time to appear.
        AppRun.until(2) { false }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.big_font).performClick()
        // Picking the big font stores a size of 80 in the user preferences.
        assertEquals(80, UserPrefs.getInstance(reader).fontSize)
        // translated to Spanish, which the catalogue holds for this story: the Spanish text shows
        assertTrue(AppRun.until { AppRun.server.calls("localLanguages").isNotEmpty() })
        AppRun.settle()
        shadowOf(reader).clickMenuItem(R.id.action_language)
        val languages = ShadowDialog.getLatestDialog().window!!.decorView
        var row: View? = views(languages, TextView::class.java).first { it.text.toString() == "Espanol" }
        // Climbs from the "Espanol" text to the nearest ancestor with a click listener, the row
        // that takes the tap.
        while (!row!!.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        assertTrue(AppRun.until { html(reader).contains("Cada electrodomestico lleva ya un ordenador.") })
        AppRun.show(reader, "job08")
    }

    @Test
    fun aGuestWhoReadFourFreeStoriesIsSentToLoginForTheFifth() {
        // The article count is set to 4 before home starts, so the reader opens the story as a
        // guest's fifth.
        val reader = openStory("The chip in your kettle") { UserPrefs.getInstance(RuntimeEnvironment.getApplication()).putInt("article_count", 4) }
        val page = views(reader.window.decorView, ArticleWebPageFragment::class.java).first { it.currentArticle.artid == "70003" }
        assertTrue(AppRun.until { html(reader).contains("Every appliance now carries a computer.") })
        val proceed = page.findViewById<TextView>(R.id.article_free_continue_button)
        assertEquals(reader.getString(R.string.login), proceed.text.toString())
        proceed.performClick()
        assertEquals(LoginNewActivity::class.java.name, shadowOf(reader).nextStartedActivity.component!!.className)
        // the story stays cut and no free story is spent
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.layout_blur).visibility)
        // The count stays at 4 and free_article_id stays empty, so sending the user to login
        // spends no free story.
        assertEquals(4, UserPrefs.getInstance(reader).getInt("article_count", 0))
        assertEquals("", UserPrefs.getInstance(reader).getStringPref("free_article_id"))
    }

    @Test
    fun ezReadContentsListTheIssuesStoriesWithTheirPages() {
        val reader = readLatestIssue("circuit", "Circuit Monthly")
        reader.findViewById<View>(R.id.button_ezread_full).performClick()
        val contents = AppRun.follow(AppRun.nextStarted(reader)!!)
        // the issue's topic, opened, lists its stories with the page each starts on
        assertTrue(AppRun.until { AppRun.tapText(contents, "Technology") })
        assertTrue(AppRun.texts(contents).toString(), AppRun.until { AppRun.texts(contents).containsAll(listOf("The chip in your kettle", "Pg: 2")) })
        AppRun.show(contents, "job08-ezread")
    }

    @Test
    fun aSharedLinkToAStoryTheHostNoLongerHasOpensTheReaderWithoutACrash() {
        // The first run is done without signing in. The link below opens the reader with no
        // earlier screen.
        firstRun()
        val reader = AppRun.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/articles/101/9002/70099")))
        assertEquals(ArticleActivity::class.java, reader.javaClass)
        // The path's last segment, 70099, is fetched as 70099.json. The reader must stay open even
        // when the host no longer has that story.
        assertTrue(AppRun.server.calls("70099.json").isNotEmpty())
        assertTrue(!reader.isFinishing)
    }

    @Test
    fun aVideoLinkInAStoryOpensOutsideTheReader() {
        val reader = openStory("The chip in your kettle")
        assertTrue(AppRun.until { html(reader).contains("Every appliance now carries a computer.") })
        val page = views(reader.window.decorView, ArticleWebPageFragment::class.java).first { it.currentArticle.artid == "70003" }
        val web = views(page, WebView::class.java).single()
        // a finger on a link in the story's text: the WebView hands the link to its client
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=70006"))
        val opened = shadowOf(reader).nextStartedActivity
        // The link goes out as an ACTION_VIEW intent carrying the same URL, leaving the reader for
        // whatever handles it.
        assertEquals(Intent.ACTION_VIEW, opened?.action)
        assertEquals("https://www.youtube.com/watch?v=70006", opened?.dataString)
    }

    companion object {
        /** A returning user (the first run done, interests Business and Technology) taps the story on Stories -> For you. */
        /** The home screen the story was opened from. */
        lateinit var home: Activity

        /**
         * Drives a returning user to a story by its exact title and returns the started
         * ArticleActivity, failing if another class opens.
         */
        fun openStory(title: String, prepare: () -> Unit = {}): Activity {
            firstRun()
            UserPrefs.getInstance(RuntimeEnvironment.getApplication()).putStringValue("mag_orderid", "21,8")
            // Runs after the first run's state is stored and before home starts, so values it
            // writes are read at startup.
            prepare()
            home = AppRun.start()
            home.findViewById<View>(R.id.navigation_articles).performClick()
            AppRun.settle()
            val list = views(home.window.decorView, RecyclerView::class.java).first { it.isShown && it.adapter?.itemCount ?: 0 > 0 }
            // Lays the list out by hand at 320 by 2000 pixels on each try, so it creates child
            // rows to search.
            AppRun.until { list.layout(0, 0, 320, 2000); list.childCount > 0 }
            // Only rows already on the list are searched. The story has to be among them, and the
            // first row holding a TextView with exactly that title is tapped.
            val row = (0 until list.childCount).map { list.getChildAt(it) }
                .first { views(it, TextView::class.java).any { text -> text.text.toString() == title } }
            row.performClick()
            val reader = AppRun.follow(AppRun.nextStarted(home)!!)
            assertEquals(ArticleActivity::class.java, reader.javaClass)
            return reader
        }

        /** The first run up to the onboarding, with its languages and categories stored, then what a finished onboarding stores. */
        fun firstRun() {
            AppRun.freshProcess()
            AppRun.start()
            // Opens the app's database directly, so the test can wait for the content the first
            // run downloads.
            val database = MagazineDatabase(RuntimeEnvironment.getApplication()).apply { openDatabase() }
            // Waits until languages and the categories for "1" are stored, so screens started
            // later find them in place.
            AppRun.until { database.languages.isNotEmpty() && database.getCategories("1").isNotEmpty() }
            val prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication())
            prefs.setBoolean("APP_FIRST_TIME", false)
            prefs.setBoolean("APP_FIRST_TIME_V8.60", false)
        }

        /** The page the reader's WebView shows. */
        fun html(reader: Activity): String =
            views(reader.window.decorView, WebView::class.java).joinToString { shadowOf(it).lastLoadDataWithBaseURL?.data ?: "" }

        /**
         * Collects, depth-first and parent before children, the root and every descendant that is
         * an instance of `type`.
         */
        fun <T : View> views(view: View, type: Class<T>): List<T> {
            val found = mutableListOf<T>()
            if (type.isInstance(view)) found += type.cast(view)!!
            if (view is ViewGroup) for (i in 0 until view.childCount) found += views(view.getChildAt(i), type)
            return found
        }
    }
}
