/*
 * Covers two paths to video stories. In the first, a magazine's full story list leads to the video
 * screen, whose player gets the story's mp4 link; a push then opens a topic page whose video strip
 * leads to the YouTube screen. In the second, the magazine's story list opens scrolled to its
 * first row. Rows are found by laying out lists by hand and reading their texts, and each started
 * screen is reached by following the intent its tap started.
 */
package com.talvarex.evrorex.jobs

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.ArticleVideoActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.RelatedTopicActivity
import com.talvarex.evrorex.YouTubeVideoActivity
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.views
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Job 34: a video story in a magazine's stories (its page's View all) opens the video screen, its player given the story's video (playback itself
 * needs a device); a topic's page (from a push) lists its stories and videos, and a video opens the YouTube screen with its id.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job34VideoArticlesTest {

    @Test
    fun aVideoStoryOpensInThePlayerWithItsVideo() {
        Job08ArticleReaderTest.firstRun()
        // The order preference is stored before the app starts, so the screens built from it read
        // this value.
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).putStringValue("mag_orderid", "21,8")
        val magazine = openMagazine(AppRun.start(), "circuit", "Circuit Monthly")
        // This is the magazine page's View all, which brings the full story list into view.
        magazine.findViewById<View>(R.id.mobile_fragment_article_load_more).performClick()
        AppRun.settle()
        var row: View? = null
        // Each poll lays out every shown list 4000 tall, so more rows are bound, then keeps the
        // first row that has a video frame and the title Inside a chip plant.
        assertTrue(AppRun.until {
            row = views(magazine.window.decorView, RecyclerView::class.java).filter { it.isShown }.onEach { it.layout(0, 0, 320, 4000) }
                .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
                .firstOrNull { it.findViewById<View>(R.id.video_frame) != null && views(it, TextView::class.java).any { text -> text.text.toString() == "Inside a chip plant" } }
            row != null
        })
        row!!.findViewById<View>(R.id.video_frame).performClick()
        // The click only starts an intent; following it builds the screen it names.
        val video = AppRun.follow(AppRun.nextStarted(magazine)!!)
        assertEquals(ArticleVideoActivity::class.java, video.javaClass)
        assertTrue(AppRun.texts(video).containsAll(listOf("Inside a chip plant", "A walk through the clean room.")))
        val player = views(video.window.decorView, VideoView::class.java).single()
        // The story's video id 70006 appears here as the mp4 file name and later as the YouTube
        // embed id.
        assertEquals("https://files.publisher.example/videos/70006.mp4", shadowOf(player).videoURIString)
        Job28PushTest.receive("""{"type":"6","message":"New stories on chips","keyword":"Chips","uniq_id":"push-3",""")
        val topic = AppRun.follow(Job28PushTest.lastTap())
        assertEquals(RelatedTopicActivity::class.java, topic.javaClass)
        // The topic page's lists get a size by hand so their rows are bound before the texts are
        // checked.
        views(topic.window.decorView, RecyclerView::class.java).forEach { it.layout(0, 0, 320, 2000) }
        // The push's keyword Chips shows on the page upper-cased, next to both a text story and
        // the video story.
        assertTrue(AppRun.texts(topic).toString(), AppRun.texts(topic).containsAll(listOf("CHIPS", "The chip in your kettle", "Inside a chip plant")))
        // the first row is the topic's videos
        val strip = views(topic.window.decorView, RecyclerView::class.java).single { it.id == R.id.related_video_list }
        // The strip holds only the video story's title, although the page lists the text story
        // too.
        assertEquals(listOf("Inside a chip plant"), views(strip, TextView::class.java).map { it.text.toString() })
        AppRun.show(topic, "job34-topic")
        AppRun.tapView(topic, "Inside a chip plant")
        val youTube = AppRun.follow(shadowOf(topic).nextStartedActivity)
        assertEquals(YouTubeVideoActivity::class.java, youTube.javaClass)
        // The YouTube screen loads HTML into its WebView, so the id is checked in that loaded
        // data, not in a URL.
        assertTrue(shadowOf(views(youTube.window.decorView, WebView::class.java).single()).lastLoadData.data.contains("youtube.com/embed/70006?"))
    }

    /**
     * Uses a signed-in user instead of a first run and checks only where the story list starts.
     */
    @Test
    fun aMagazinesStoriesOpenAtTheirFirstStory() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val magazine = openMagazine(AppRun.start(), "circuit", "Circuit Monthly")
        magazine.findViewById<View>(R.id.mobile_fragment_article_load_more).performClick()
        AppRun.settle()
        val list = magazine.findViewById<RecyclerView>(R.id.mArticleListView)
        assertTrue(AppRun.until { list.childCount > 0 })
        AppRun.show(magazine, "job34-stories")
        // The result is 0 only when the first row is wholly on screen; a list scrolled down, or
        // one with no row fully shown, gives another value.
        assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
    }
}
