/*
 * Runs the home feed against the server's data, finding rows by the texts they show after forcing
 * the lists to lay out. Each test seeds state in a set order before AppRun.start: a signed-in
 * user, stored interests, server records or server data edits. Clicks are followed through
 * AppRun.nextStarted and AppRun.follow to the screen they open. Where content comes in after the
 * screen opens, AppRun.until polls for it before anything is asserted.
 */
package com.talvarex.evrorex.jobs

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.HomeFeedAdapter
import co.lujun.androidtagview.TagView
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.ArticleListNewActivity
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.R
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.views
import com.talvarex.evrorex.server.ApiServer
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job 3: after the onboarding, the home tab's feed shows a section of the picked category with its magazines; a popular topic lists its
 * stories; a banner of the store opens its target.
 */
@RunWith(RobolectricTestRunner::class)
class Job03HomeFeedTest {

    @Test
    fun homeFeedShowsThePickedCategorysMagazinesAndAPopularTopicsStories() {
        val home = AppRun.home("Technology")
        val texts = AppRun.texts(home)
        assertTrue(texts.toString(), texts.containsAll(listOf("Technology", "Circuit Monthly")))
        // Stretching each shown list to 4000 pixels makes it lay out rows below the first screen,
        // so their texts and chips can be found.
        views(home.window.decorView, RecyclerView::class.java).filter { it.isShown }.forEach { it.layout(0, 0, 320, 4000) }
        views(home.window.decorView, TagView::class.java).first { it.text.toString() == "Technology" }.performClick()
        val topic = AppRun.follow(AppRun.nextStarted(home)!!)
        assertEquals(ArticleListNewActivity::class.java, topic.javaClass)
        views(topic.window.decorView, RecyclerView::class.java).forEach { it.layout(0, 0, 320, 2000) }
        assertTrue(AppRun.texts(topic).toString(), AppRun.texts(topic).containsAll(listOf("The chip in your kettle", "Inside a chip plant")))
        // A story that is not in the topic must stay off the list, so the screen shows only the
        // topic's stories and not every story.
        assertFalse(AppRun.texts(topic).contains("Why rates will fall"))
        // the first of the store's banners, Market Weekly's, opens its issue page
        views(home.window.decorView, RecyclerView::class.java).filter { it.isShown }.forEach { it.layout(0, 0, 320, 4000) }
        // Home is laid out again after the topic screen has run, so the banner row is placed and
        // its image can be clicked.
        views(home.window.decorView, ImageView::class.java).first { it.id == R.id.img_banner }.performClick()
        val issue = AppRun.follow(AppRun.nextStarted(home)!!)
        assertEquals(IssueActivityNew::class.java, issue.javaClass)
        assertTrue(AppRun.texts(issue).toString(), AppRun.texts(issue).containsAll(listOf("Market Weekly", "The Year Ahead")))
    }

    @Test
    fun favouritesRowListsTheMagazineMarkedFavouriteNotTheBoughtOnes() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // Market Weekly's issue 9002 bought; Circuit Monthly marked favourite from its page
        val magazine = openMagazine(AppRun.start { it.store("uu501", "issues", "9002", true) }, "circuit", "Circuit Monthly")
        magazine.findViewById<View>(R.id.mobile_favourite_imageview).performClick()
        // Waits until the server holds exactly one favourite, 102, under the key uu501; a missing
        // or extra id keeps the wait from ending.
        assertTrue(AppRun.until { AppRun.server.stored("uu501", "favourites") == listOf("102") })
        // the app started again: Home's Favourites row
        val home = AppRun.start { it.store("uu501", "issues", "9002", true); it.store("uu501", "favourites", "102", true) }
        views(home.window.decorView, RecyclerView::class.java).filter { it.isShown }.forEach { it.layout(0, 0, 320, 4000) }
        var row: View = views(home.window.decorView, TextView::class.java).first { it.text.toString() == "Favourites" && it.isShown }
        // Climbs from the row's title to the nearest ancestor that holds a RecyclerView, so the
        // names read next come from that row and not from other rows of the feed.
        while (views(row, RecyclerView::class.java).isEmpty()) row = row.parent as View
        val names = views(row, TextView::class.java).map { it.text.toString() }
        // Market Weekly is owned through the bought issue 9002 but was never marked favourite, so
        // it must not appear in the row.
        assertTrue(names.toString(), "Circuit Monthly" in names && "Market Weekly" !in names)
    }

    @Test
    fun homeFeedEndsWhenItsLastCategoryIsASavedInterest() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).putStringSet("Set_Category", setOf("8"))
        // the saved interest, Technology, is the last of the store's categories that the feed walks over
        val home = AppRun.start { server ->
            val categories = server.list("categories")
            // Technology is removed and appended, so it is last in the category list the server
            // answers with.
            val technology = categories.first { ApiServer.text(it, "name") == "Technology" }
            categories.remove(technology)
            categories.add(technology)
        }
        // The feed is the list whose adapter is a HomeFeedAdapter; its item view types tell the
        // rows apart.
        val feed = views(home.window.decorView, RecyclerView::class.java).first { it.adapter is HomeFeedAdapter }.adapter!!
        // its loader row goes from the feed's end
        assertTrue(AppRun.until { feed.getItemViewType(feed.itemCount - 1) != 14 })
        // The last category's section must still show once the loader row is gone.
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).containsAll(listOf("Technology", "Circuit Monthly")))
    }

    @Test
    fun homeFeedListsTheArticlesLoadedForTheSavedInterests() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).putStringSet("Set_Category", setOf("8"))
        val home = AppRun.start()
        val feed = views(home.window.decorView, RecyclerView::class.java).first { it.adapter is HomeFeedAdapter }.adapter!!
        // the articles loaded for the home screen come as the feed's "Stories for you" row, which lists them
        assertTrue(AppRun.until(120) { (0 until feed.itemCount).any { feed.getItemViewType(it) == 2 } })
        // 8000 pixels here, since the feed holds more rows once the stories have arrived.
        views(home.window.decorView, RecyclerView::class.java).filter { it.isShown }.forEach { it.layout(0, 0, 320, 8000) }
        var row: View = views(home.window.decorView, TextView::class.java).first { it.text.toString() == "Stories for you" && it.isShown }
        while (views(row, RecyclerView::class.java).isEmpty()) row = row.parent as View
        val titles = views(row, TextView::class.java).map { it.text.toString() }
        assertTrue(titles.toString(), "The chip in your kettle" in titles)
    }

    @Test
    fun homeFeedShowsTheConfiguredHighlight() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // The config gains a home_highlight object, and the feed is expected to show its title and
        // message joined by a space as a single text.
        val home = AppRun.start { server ->
            server.data.getAsJsonObject("config").add("home_highlight",
                com.google.gson.JsonParser.parseString("""{"title":"Alert","msg":"Stay safe","deeplink":"","priority":-1}"""))
        }
        views(home.window.decorView, RecyclerView::class.java).filter { it.isShown }.forEach { it.layout(0, 0, 320, 8000) }
        assertTrue(AppRun.texts(home).toString(), "Alert Stay safe" in AppRun.texts(home))
    }
}
