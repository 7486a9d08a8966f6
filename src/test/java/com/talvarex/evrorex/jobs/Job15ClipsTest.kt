package com.talvarex.evrorex.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.HashtagsFragment
import com.talvarex.evrorex.models.ReaderClips
import com.talvarex.evrorex.trendingclips.ClipListingFragment
import com.talvarex.evrorex.trendingclips.GetStartedClipsActivity
import com.talvarex.evrorex.trendingclips.HashTagDetailsActivity
import com.talvarex.evrorex.trendingclips.TrendingClipsReaderActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode

/** Job 15: a shared clip link opens the clip reader; a user with a clip profile likes and features the clip, and
 * the server keeps both. Without a clip profile (nickname), a like sends the user to make one first. From home's
 * clips the user watches the feed into its next page, comments, replies, likes a comment, mentions a user and deletes their own,
 * follows the creator and sees them on the creator's profile, and follows a hashtag, which My Collections lists. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job15ClipsTest {

    @Test
    fun sharedClipOpensAndIsLikedAndFeatured() {
        val reader = openClip("ritareads")
        assertTrue(AppRun.until { AppRun.texts(reader).containsAll(listOf("Where rates go next", "@ledgerfan", "Market Weekly")) })
        reader.findViewById<View>(R.id.currentClipFav).performClick()
        assertTrue(AppRun.until { AppRun.server.stored("clip c801", "likes").isNotEmpty() })
        assertTrue(AppRun.server.calls("c801").any { it.method == "POST" && it.path.endsWith("/clip-like/c801") })
        // the star takes the featured clip off the featured list, and a second tap features it again
        assertTrue(AppRun.until { reader.findViewById<View>(R.id.starLayout).isShown })
        for (featured in listOf("0", "1")) {
            reader.findViewById<View>(R.id.starLayout).performClick()
            assertTrue(AppRun.until { AppRun.server.where("clips", "cid", "c801")[0].asJsonObject.get("featured").asString == featured })
            AppRun.settle(2)
        }
    }

    @Test
    fun likeWithoutAClipProfileAsksForOne() {
        val reader = openClip(null)
        assertTrue(AppRun.until { "Where rates go next" in AppRun.texts(reader) })
        reader.findViewById<View>(R.id.currentClipFav).performClick()
        assertEquals(GetStartedClipsActivity::class.java.name, shadowOf(reader).nextStartedActivity.component!!.className)
        AppRun.settle(2)
        assertTrue(AppRun.server.calls("c801").none { it.method == "POST" })
    }

    @Test
    fun feedCommentsFollowAndHashtag() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start { server -> server.store("uu501", "nickname", "ritareads", true) }
        val database = MagazineDatabase(RuntimeEnvironment.getApplication())
        assertTrue(AppRun.until { database.userDetails.nickName.orEmpty() == "ritareads" })
        // home's clips section (the featured clips) opens the clip reader; swiping past its page brings the next one
        val card = { find(home.window.decorView) { it.id == R.id.trending_clips_cardView } }
        assertTrue(AppRun.until(60) { card() != null || false.also { home.findViewById<RecyclerView>(R.id.homepage_recyclerview).scrollBy(0, 300) } })
        card()!!.performClick()
        val reader = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.texts(reader).containsAll(listOf("@ledgerfan", "Where rates go next")))
        val pager = reader.findViewById<ViewPager>(R.id.trendingClipsViewPager)
        (1..7).forEach { pager.currentItem = it }
        assertTrue(AppRun.until { pager.adapter!!.count == 9 })
        pager.currentItem = 8
        assertTrue(AppRun.until { "Crust, crumb and patience #bread" in AppRun.texts(reader) })
        AppRun.show(reader, "job15-feed")
        // its comments: the user comments, replies to another's comment and likes it, follows the creator, deletes their comment
        reader.findViewById<View>(R.id.currentClipComment).performClick()
        val comments = AppRun.follow(AppRun.nextStarted(reader)!!)
        val list = comments.findViewById<RecyclerView>(R.id.rv_user_clip_comments)
        fun row(text: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { find(it) { v -> v is TextView && v.text.toString() == text } != null }
        fun send(text: String) = comments.findViewById<EditText>(R.id.et_type_comments).setText(text).also { comments.findViewById<View>(R.id.tv_send).performClick() }
        send("Proper bread takes time")
        assertTrue(AppRun.until { AppRun.texts(comments).containsAll(listOf("@ritareads", "Proper bread takes time", "@wanderer", "Patience is the hard part")) })
        row("Patience is the hard part").findViewById<View>(R.id.txtReply).performClick()
        send("Worth every day")
        assertTrue(AppRun.until { "View 1 reply" in AppRun.texts(comments) })
        // the reply shows under the comment it answers, and stays there once the rows are drawn again
        AppRun.settle(2)
        assertTrue(find(row("Patience is the hard part")) { it is TextView && it.text.toString() == "Worth every day" } != null)
        row("Patience is the hard part").findViewById<View>(R.id.imgUnLike).performClick()
        assertTrue(AppRun.until { row("Patience is the hard part").findViewById<TextView>(R.id.txtLikesCount).text == "2" })
        comments.findViewById<View>(R.id.btn_follow).performClick()
        assertTrue(AppRun.until { comments.findViewById<TextView>(R.id.btn_follow).text.toString().equals("Following", true) })
        // a mention: "@" and letters list the users whose nickname holds them; the one picked goes into the comment
        comments.findViewById<EditText>(R.id.et_type_comments).run { setText("Ask "); setSelection(length()); append("@chip") }
        assertTrue(AppRun.until { "chipwatch" in AppRun.texts(comments) } && AppRun.tapView(comments, "chipwatch"))
        assertEquals("Ask @chipwatch", comments.findViewById<EditText>(R.id.et_type_comments).text.toString().trim())
        AppRun.show(comments, "job15-comments")
        row("Proper bread takes time").performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.until { "Proper bread takes time" !in AppRun.texts(comments) && "Patience is the hard part" in AppRun.texts(comments) })
        assertEquals(listOf("Patience is the hard part", "Worth every day"), AppRun.server.list("comments").map { it.asJsonObject.get("message").asString })
        // the creator's profile: followed, with its clips and counts; its followers list the user
        comments.findViewById<View>(R.id.tv_nickname).performClick()
        val profile = AppRun.follow(AppRun.nextStarted(comments)!!) as FragmentActivity
        assertTrue(AppRun.texts(profile).toString(), AppRun.texts(profile).containsAll(listOf("@breadhead", "Bread, slowly", "2", "Followers", "1", "Following")))
        assertEquals(listOf("c805", "c810"), profile.supportFragmentManager.fragments.filterIsInstance<ClipListingFragment>().single().adapter!!.clipsList!!.map { (it as ReaderClips).cid })
        AppRun.show(profile, "job15-profile")
        profile.findViewById<View>(R.id.followers_layout).performClick()
        val followers = AppRun.follow(AppRun.nextStarted(profile)!!)
        assertTrue(AppRun.texts(followers).containsAll(listOf("wanderer", "ritareads")))
        // a hashtag's link lists its clips; the user follows it, finds it in My Collections' hashtags and unfollows it there
        val hashtag = AppRun.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/hashtag/bread"))) as HashTagDetailsActivity
        assertEquals(listOf("c805", "c810"), hashtag.clips.map { it.cid })
        hashtag.findViewById<View>(R.id.follow_button).performClick()
        assertTrue(AppRun.until { AppRun.server.stored("uu501", "hashtags") == listOf("bread") })
        home.findViewById<View>(R.id.navigation_my_collections).performClick()
        AppRun.settle()
        home.findViewById<ViewPager>(R.id.collectionViewPager).run { currentItem = 6; currentItem = 7 }
        assertTrue(AppRun.until { "#bread" in AppRun.texts(home) })
        AppRun.show(home, "job15-hashtags")
        val hashtags = (home as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<HashtagsFragment>().single().requireView()
        hashtags.findViewById<View>(R.id.mTxtEditDone).performClick()
        hashtags.findViewById<View>(R.id.mFolllowingDelete).performClick()
        assertTrue(AppRun.until { "#bread" !in AppRun.texts(home) && AppRun.server.stored("uu501", "hashtags").isEmpty() })
    }

    private fun find(view: View, hit: (View) -> Boolean): View? = if (hit(view)) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), hit) } }

    /** A signed-in user (with the clip nickname the server holds, if any) opens the link of clip c801. */
    private fun openClip(nickname: String?): Activity {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        AppRun.start { server -> nickname?.let { server.store("uu501", "nickname", it, true) } }
        val database = MagazineDatabase(RuntimeEnvironment.getApplication())
        assertTrue(AppRun.until { database.getCategories("1").isNotEmpty() && database.userDetails.nickName.orEmpty() == nickname.orEmpty() })
        val reader = AppRun.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/share/clip/c801")))
        assertEquals(TrendingClipsReaderActivity::class.java, reader.javaClass)
        return reader
    }

    @Test
    fun aClipThatFailsToLoadStopsTheLoading() {
        // the clip's request fails on the server: the reader must not stay loading
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        AppRun.start { server -> server.route("get-clip/") { MockResponse().setResponseCode(500) } }
        val reader = AppRun.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/share/clip/c801")))
        assertTrue(AppRun.until { AppRun.server.calls("c801").isNotEmpty() })
        AppRun.settle(2)
        assertTrue(!reader.findViewById<View>(R.id.readerProgreeLayout).isShown)
    }

    @Test
    fun mentionLeavesTheSameLettersElsewhereInTheComment() {
        val reader = openClip("ritareads")
        assertTrue(AppRun.until { "Where rates go next" in AppRun.texts(reader) })
        reader.findViewById<View>(R.id.currentClipComment).performClick()
        val comments = AppRun.follow(AppRun.nextStarted(reader)!!)
        // "chip", typed after "@", also stands earlier in the text: only the typed name gives way to the user picked
        comments.findViewById<EditText>(R.id.et_type_comments).run { setText("A chip shop? Ask "); setSelection(length()); append("@chip") }
        assertTrue(AppRun.until { "chipwatch" in AppRun.texts(comments) } && AppRun.tapView(comments, "chipwatch"))
        assertEquals("A chip shop? Ask @chipwatch", comments.findViewById<EditText>(R.id.et_type_comments).text.toString().trim())
    }
}
