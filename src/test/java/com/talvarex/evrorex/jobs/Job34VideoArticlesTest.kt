package com.talvarex.evrorex.jobs

import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.ArticleVideoActivity
import com.talvarex.evrorex.R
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

/** Job 34: a video story on Stories -> Latest opens the video screen, its player given the story's video (playback itself needs a device). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job34VideoArticlesTest {

    @Test
    fun aVideoStoryOpensInThePlayerWithItsVideo() {
        Job08ArticleReaderTest.firstRun()
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).putStringValue("mag_orderid", "1,2")
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_articles).performClick()
        AppRun.settle()
        home.findViewById<ViewPager>(R.id.articleViewPager).currentItem = 1
        AppRun.settle()
        var row: View? = null
        assertTrue(AppRun.until {
            row = views(home.window.decorView, RecyclerView::class.java).filter { it.isShown }.onEach { it.layout(0, 0, 320, 4000) }
                .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
                .firstOrNull { it.findViewById<View>(R.id.video_frame) != null && views(it, TextView::class.java).any { text -> text.text.toString() == "Inside a chip plant" } }
            row != null
        })
        row!!.findViewById<View>(R.id.video_frame).performClick()
        val video = AppRun.follow(AppRun.nextStarted(home)!!)
        assertEquals(ArticleVideoActivity::class.java, video.javaClass)
        assertTrue(AppRun.texts(video).containsAll(listOf("Inside a chip plant", "A walk through the clean room.")))
        val player = views(video.window.decorView, VideoView::class.java).single()
        assertEquals("https://files.publisher.example/videos/70006.mp4", shadowOf(player).videoURIString)
    }
}
