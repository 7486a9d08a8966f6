package com.talvarex.evrorex.jobs

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.clip.CropImageView
import com.talvarex.evrorex.models.ReaderClips
import com.talvarex.evrorex.pdf.PDFActivity
import com.talvarex.evrorex.pdf.PageView
import com.talvarex.evrorex.trendingclips.ClipListingFragment
import com.talvarex.evrorex.trendingclips.GetStartedClipsActivity
import com.talvarex.evrorex.trendingclips.PostClipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Job 14: a signed-in user clips a region of a page in the reader and posts it with a hashtag; the
 * nickname gate sends them to make a clip profile first; the server keeps the clip, which then shows on their
 * profile and in My Collections' Clips. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job14ClipTest {

    @Test
    fun userClipsAPageRegionAndPostsIt() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // another creator's clip c902 is left of the two posted before (c901 was deleted)
        val home = AppRun.start { server -> server.data.add("posted", JsonParser.parseString("""[{"cid": "c902", "nickname": "wanderer", "issue_id": "9004",
            "page": "1", "view": "public", "description": "Harbour at dawn", "ad": "1796000000"}]""")) }
        val magazine = openMagazine(home, "circuit", "Circuit Monthly")
        magazine.findViewById<View>(R.id.top_issue_read_btn).performClick()
        val reader = AppRun.follow(AppRun.nextStarted(magazine)!!) as PDFActivity
        // the page is drawn before the user clips it
        assertTrue(AppRun.until(30) { (reader.getReaderView()?.displayedView as? PageView)?.m?.bitmap != null })
        AppRun.show(reader, "job14-reader")
        reader.findViewById<View>(R.id.img_clipping).performClick()
        val cropping = AppRun.nextStarted(reader)!!
        val crop = AppRun.follow(cropping)
        AppRun.show(crop, "job14-crop")
        // the user drags the window's corners to the page's top left corner and to its centre: the page's top left quarter
        val page = decode(cropping.getParcelableExtra<Uri>("crop_source")!!.path!!)
        val window = find(crop.window.decorView) { it is CropImageView }!!
        val scale = minOf(window.width.toFloat() / page.width, window.height.toFloat() / page.height)
        val (w, h) = page.width * scale to page.height * scale
        val (cx, cy) = window.width / 2f to window.height / 2f
        drag(window, cx - 0.4f * w, cy - 0.4f * h, cx - 0.5f * w, cy - 0.5f * h)
        drag(window, cx + 0.4f * w, cy + 0.4f * h, cx, cy)
        AppRun.tapView(crop, "Done")
        shadowOf(reader).receiveResult(cropping, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        val posting = AppRun.nextStarted(reader)!!
        val post = AppRun.follow(posting)
        assertEquals(PostClipActivity::class.java, post.javaClass)
        val clip = decode(posting.getStringExtra("mClippingImagePath")!!)
        assertEquals(page.width * 0.5, clip.width.toDouble(), page.width * 0.02)
        assertEquals(page.height * 0.5, clip.height.toDouble(), page.height * 0.02)
        assertTrue("the clip shows the page's print", IntArray(clip.width * clip.height).also { clip.getPixels(it, 0, clip.width, 0, 0, clip.width, clip.height) }.any { Color.red(it) < 128 })
        post.findViewById<EditText>(R.id.edtDescription).setText("Chips in every kettle #circuitmonthly")
        // the post screen shows the cut-out region
        assertTrue(AppRun.until { (post.findViewById<ImageView>(R.id.imgSelectedClip).drawable as? BitmapDrawable)?.bitmap?.width == clip.width })
        AppRun.show(post, "job14-post")
        // no clip profile yet: posting asks for a nickname first
        post.findViewById<View>(R.id.btnPostClip).performClick()
        val setup = AppRun.follow(AppRun.nextStarted(post)!!)
        assertEquals(GetStartedClipsActivity::class.java, setup.javaClass)
        assertTrue(AppRun.server.calls("clip").none { it.method == "POST" })
        setup.findViewById<EditText>(R.id.nick_name_txt).setText("ritareads")
        setup.findViewById<View>(R.id.save_data).performClick()
        assertTrue(AppRun.until { setup.isFinishing })
        post.findViewById<View>(R.id.btnPostClip).performClick()
        assertTrue(AppRun.until { post.isFinishing })
        shadowOf(reader).receiveResult(posting, shadowOf(post).resultCode, shadowOf(post).resultIntent)
        assertTrue(AppRun.until { reader.supportFragmentManager.findFragmentByTag("Post_clipdialog") != null })
        // the clip gets a new id, and the earlier one keeps its own
        assertEquals(listOf("c902", "c903"), AppRun.server.list("posted").map { it.asJsonObject.get("cid").asString })
        val posted = AppRun.server.list("posted").last().asJsonObject
        assertEquals(listOf("Chips in every kettle #circuitmonthly", "public", clip.width.toString()),
            listOf("description", "view", "image_width").map { posted.get(it).asString })
        assertEquals("circuitmonthly", posted.getAsJsonArray("hashtag").single().asString)
        // back on the home screen (which reads the user again), the profile lists it under "My posts", as the server gives it back
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(home); callActivityOnResume(home) }
        home.findViewById<View>(R.id.navigation_nickname_layout).performClick()
        val profile = AppRun.follow(AppRun.nextStarted(home)!!) as FragmentActivity
        profile.findViewById<ViewPager>(R.id.profileViewPager).currentItem = 2
        assertTrue(AppRun.until {
            profile.supportFragmentManager.fragments.filterIsInstance<ClipListingFragment>().any { list ->
                list.adapter?.clipsList.orEmpty().any { it is ReaderClips && it.description == "Chips in every kettle #circuitmonthly" && it.image_height == clip.height.toString() }
            }
        })
        AppRun.show(profile, "job14-profile")
        // and My Collections' Clips tab lists it too
        home.findViewById<View>(R.id.navigation_my_collections).performClick()
        AppRun.settle()
        home.findViewById<TabLayout>(R.id.collectionTabLyout).getTabAt(1)!!.select()
        assertTrue(AppRun.until { "Circuit Monthly Chips Everywhere" in AppRun.texts(home) })
        AppRun.settle(2)
        AppRun.show(home, "job14-collections")
    }

    private fun decode(path: String) = File(path).inputStream().use { BitmapFactory.decodeStream(it) }

    private fun find(view: View, hit: (View) -> Boolean): View? = if (hit(view)) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), hit) } }

    /** A finger put down at one point and lifted at another. */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to (fromX to fromY), MotionEvent.ACTION_MOVE to (toX to toY), MotionEvent.ACTION_UP to (toX to toY))
            .forEach { (action, at) -> view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at.first, at.second, 0)) }
    }
}
