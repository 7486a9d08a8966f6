package com.talvarex.evrorex.jobs

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.pdf.PDFActivity
import com.talvarex.evrorex.pdf.PageView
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
        // the first page shows its own print (dark on a light page), drawn from the page the server made of the issue
        assertTrue(AppRun.until(30) { (reader as PDFActivity).getReaderView()?.displayedViewIndex == 0 && (reader.getReaderView()?.displayedView as? PageView)?.m?.bitmap?.let { page ->
            IntArray(page.width * page.height).also { page.getPixels(it, 0, page.width, 0, 0, page.width, page.height) }.let { pixels -> pixels.any { Color.red(it) < 128 } && pixels.any { Color.red(it) > 200 } }
        } == true })
        AppRun.show(reader, "job07-reader")
    }

    @Test
    fun paidIssueWithoutPurchaseOpensAsPreview() {
        val reader = readLatestIssue("market", "Market Weekly")
        assertTrue(UserPrefs.getInstance(reader).getBoolean("ispreview", false))
        // the preview's pages (the first two), then swiping past the last one ends the preview
        assertTrue(AppRun.texts(reader).toString(), "1/2" in AppRun.texts(reader) && "Free preview ended" !in AppRun.texts(reader))
        assertTrue(AppRun.texts(reader).toString(), AppRun.until { (reader as PDFActivity).getReaderView()!!.scrollToNext()
            AppRun.texts(reader).containsAll(listOf("Free preview ended", "Subscribe now")) })
    }
}

/** A signed-in user finds the magazine, opens its page and taps Read; the reader showing its latest issue. */
internal fun readLatestIssue(words: String, name: String): Activity {
    AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
    val magazine = openMagazine(AppRun.start(), words, name)
    magazine.findViewById<View>(R.id.top_issue_read_btn).performClick()
    return AppRun.follow(AppRun.nextStarted(magazine)!!)
}
