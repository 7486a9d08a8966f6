package com.talvarex.evrorex.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.trendingclips.GetStartedClipsActivity
import com.talvarex.evrorex.trendingclips.TrendingClipsReaderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 15: a shared clip link opens the clip reader; a user with a clip profile likes the clip, and the
 * server keeps the like. Without a clip profile (nickname), a like sends the user to make one first. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job15ClipsTest {

    @Test
    fun sharedClipOpensAndIsLiked() {
        val reader = openClip("ritareads")
        assertTrue(AppRun.until { AppRun.texts(reader).containsAll(listOf("Where rates go next", "@ledgerfan", "Market Weekly")) })
        reader.findViewById<View>(R.id.currentClipFav).performClick()
        assertTrue(AppRun.until { AppRun.server.stored("clip c801", "likes").isNotEmpty() })
        assertTrue(AppRun.server.calls("c801").any { it.method == "POST" && it.path.endsWith("/clip-like/c801") })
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
}
