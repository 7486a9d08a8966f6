package com.talvarex.evrorex.jobs

import android.app.Activity
import android.view.View
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 7: the magazine page's Read opens its latest issue in the reader; the preview gate lets a free issue
 * open in full and keeps a paid one that the user neither bought nor reads with gold to its preview. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job07ReadIssueTest {

    @Test
    fun freeIssueOpensInFull() {
        val reader = readLatestIssue("circuit", "Circuit Monthly")
        assertFalse(UserPrefs.getInstance(reader).getBoolean("ispreview", true))
        assertTrue(AppRun.texts(reader).toString(), AppRun.texts(reader).any { it.startsWith("Circuit Monthly") } && "Free preview ended" !in AppRun.texts(reader))
    }

    @Test
    fun paidIssueWithoutPurchaseOpensAsPreview() {
        val reader = readLatestIssue("market", "Market Weekly")
        assertTrue(UserPrefs.getInstance(reader).getBoolean("ispreview", false))
        assertTrue(AppRun.texts(reader).toString(), AppRun.texts(reader).containsAll(listOf("Free preview ended", "Subscribe now")))
    }
}

/** A signed-in user finds the magazine, opens its page and taps Read; the reader showing its latest issue. */
internal fun readLatestIssue(words: String, name: String): Activity {
    AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
    val magazine = openMagazine(AppRun.start(), words, name)
    magazine.findViewById<View>(R.id.top_issue_read_btn).performClick()
    return AppRun.follow(AppRun.nextStarted(magazine)!!)
}
