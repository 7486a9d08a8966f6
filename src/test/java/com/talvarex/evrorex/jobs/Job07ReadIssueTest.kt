package com.talvarex.evrorex.jobs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.clevertap.android.sdk.CleverTapAPI
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.ReaderSettingsSheet
import com.talvarex.evrorex.fragment.RelatedMagazinesSheet
import com.talvarex.evrorex.pdf.PDFActivity
import com.talvarex.evrorex.pdf.PageView
import com.talvarex.evrorex.pdf.ReaderView
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.abs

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
            reds(page).let { pixels -> pixels.any { it < 128 } && pixels.any { it > 200 } }
        } == true && drawsCounterPage(reader) })
        AppRun.show(reader, "job07-reader")

        // the reader's touch: a tap puts the first-run prompt away and the bars hide (a text-selection demo shows, a tap
        // closes it); a tap on the page shows the bars, whose settings icon opens the settings sheet; a tap on the page
        // over the bars' options hides them, then a swipe turns the page and a double tap zooms
        val page = reader.window.decorView
        val (x, y) = page.width / 2f to page.height / 2f
        touch(page, x to y)
        assertTrue(AppRun.texts(reader).toString(), AppRun.until { "Clip" !in AppRun.texts(reader) })
        AppRun.windows().last().let { demo -> touch(demo, demo.width / 2f to demo.height / 2f) }
        touch(page, x to y)
        val settings = reader.findViewById<View>(R.id.img_settings)
        assertTrue(AppRun.texts(reader).toString(), AppRun.until { settings.isShown && "Clip" in AppRun.texts(reader) })
        AppRun.show(reader, "job07-bars")
        val at = IntArray(2).also { settings.getLocationInWindow(it) }
        touch(page, at[0] + settings.width / 2f to at[1] + settings.height / 2f)
        assertTrue(AppRun.until { (reader as PDFActivity).supportFragmentManager.findFragmentByTag("pdf_settings") is ReaderSettingsSheet })
        ((reader as PDFActivity).supportFragmentManager.findFragmentByTag("pdf_settings") as ReaderSettingsSheet).dismiss()
        reader.findViewById<View>(R.id.shareLayout).getLocationInWindow(at)
        touch(page, x to at[1] + 10f)
        touch(page, x * 1.6f to y, x * 1.2f to y, x * 0.8f to y, x * 0.4f to y, x * 0.1f to y)
        assertTrue(AppRun.until { reader.getReaderView()!!.displayedViewIndex == 1 && drawsCounterPage(reader) })
        AppRun.show(reader, "job07-swiped")
        touch(page, x / 2 to y / 4, wait = 40)
        touch(page, x / 2 to y / 4)
        assertTrue(AppRun.until { ReaderView.scale > 1f })
        AppRun.show(reader, "job07-zoomed")
        // another double tap zooms back out (the scale is shared by every reader view)
        touch(page, x to y, wait = 40)
        touch(page, x to y)
        assertTrue(AppRun.until { ReaderView.scale == ReaderView.minScale })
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

    @Test
    fun pausingTheReaderKeepsItsPage() {
        val reader = readLatestIssue("circuit", "Circuit Monthly") as PDFActivity
        assertTrue(AppRun.until { reader.getReaderView()?.displayedView is PageView })
        reader.getReaderView()!!.scrollToNext()
        assertTrue(AppRun.until { reader.getReaderView()!!.displayedViewIndex == 1 })
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader)
        assertEquals(1, reader.getPreferences(Context.MODE_PRIVATE).getInt("page1029003", -1))
    }

    @Test
    fun pausingTheReaderTracksTheMagazineRead() {
        val reader = readLatestIssue("circuit", "Circuit Monthly") as PDFActivity
        assertTrue(AppRun.until { reader.getReaderView()?.displayedView is PageView })
        // a tap hides the bars (and a tap closes the text-selection demo), as a reader reads the page
        val page = reader.window.decorView
        touch(page, page.width / 2f to page.height / 2f)
        assertTrue(AppRun.texts(reader).toString(), AppRun.until { "Clip" !in AppRun.texts(reader) })
        AppRun.windows().last().let { demo -> touch(demo, demo.width / 2f to demo.height / 2f) }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader)
        val cleverTap = CleverTapAPI.getDefaultInstance(reader)!!
        assertTrue("tech errors: " + cleverTap.getUserEventLogCount("Tech Error"), AppRun.until { cleverTap.getUserEventLogCount("Magazine Read") == 1 })
    }

    @Test
    fun anIssueOpenedWithoutItsMagazinesNameOpens() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        // as an article's link to its issue's page starts the reader: with the ids alone
        val reader = AppRun.follow(Intent(AppRun.start(), PDFActivity::class.java).putExtra("magazineId", "102").putExtra("editionId", "9003"))
        assertTrue(AppRun.texts(reader).toString(), AppRun.texts(reader).any { it.startsWith("Circuit Monthly") } && "1/4" in AppRun.texts(reader))
    }

    @Test
    fun theSheetAfterTheLastPageStopsLoadingWhenItHasNothingToShow() {
        val reader = readLatestIssue("circuit", "Circuit Monthly") as PDFActivity
        // Circuit Monthly has one other issue, too few for a row of recent issues, and here no related magazines
        val related = AppRun.server.route("magazine-related") { "{\"hits\":[]}" }
        try {
            assertTrue(AppRun.until { reader.getReaderView()?.displayedView is PageView })
            assertTrue(AppRun.until { reader.getReaderView()!!.scrollToNext(); reader.getReaderView()!!.displayedViewIndex == 3 })
            // a swipe past the last page opens the sheet of recent issues and related magazines
            val page = reader.window.decorView
            val (x, y) = page.width / 2f to page.height / 2f
            assertTrue(AppRun.until { touch(page, x * 1.6f to y, x * 1.2f to y, x * 0.8f to y, x * 0.4f to y, x * 0.1f to y)
                reader.supportFragmentManager.findFragmentByTag("RelatedMagazine") != null })
            val sheet = reader.supportFragmentManager.findFragmentByTag("RelatedMagazine") as RelatedMagazinesSheet
            assertTrue(AppRun.until { sheet.requireView().findViewById<View>(R.id.progress).visibility == View.GONE })
        } finally {
            AppRun.server.route("magazine-related", related)
        }
    }

    @Test
    fun aCampaignPagesLandscapeLinksKeepToTheLandscapeLayout() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val reader = AppRun.follow(Intent(AppRun.start(), PDFActivity::class.java).putExtra("magazineId", "102").putExtra("editionId", "9003")) as PDFActivity
        // a downloaded campaign's portrait and landscape pages, each with its own link
        val folder = File(reader.filesDir, "ads/c77").apply { mkdirs() }
        fun adPage(name: String, width: Float, height: Float, uri: String) = PDDocument().use { pdf ->
            val page = PDPage(PDRectangle(width, height)).also { pdf.addPage(it) }
            page.annotations = listOf(PDAnnotationLink().apply { rectangle = PDRectangle(10f, 10f, 100f, 40f); action = PDActionURI().also { it.uri = uri } })
            pdf.save(File(folder, name))
        }
        adPage("c77.pdf", 300f, 400f, "https://ads.example/portrait")
        adPage("c77_land.pdf", 400f, 300f, "https://ads.example/landscape")
        fun targets(mode: Int) = reader.pdfiumCore!!.getAdPageLinks("c77", mode)?.map { it.target }
        // the reader makes the portrait page's image, then the landscape one's, as its page loader asks
        reader.PageRenderer().createImageFromPdf(-1, 1, false, -1, folder.path, true, "c77", true)
        assertTrue(AppRun.until { targets(1) != null })
        reader.PageRenderer().createImageFromPdf(-1, 1, false, -1, folder.path, false, "c77", true)
        assertTrue(AppRun.until { targets(2) != null })
        assertEquals(listOf("https://ads.example/portrait"), targets(1))
        assertEquals(listOf("https://ads.example/landscape"), targets(2))
    }
}

/**
 * Whether the page shown is the print of the page the counter names ("n/N"): of the issue's N pages as the reader
 * draws them, page n is the one that differs from it in the fewest pixels (dark in one, light in the other).
 */
private fun drawsCounterPage(reader: PDFActivity): Boolean {
    val page = (reader.getReaderView()?.displayedView as? PageView)?.m?.bitmap ?: return false
    val (n, total) = reader.findViewById<TextView>(R.id.pageNumber1).text.split("/").map { it.toIntOrNull() ?: return false }
    val shown = reds(page)
    val apart = (0 until total).map { index -> reader.renderPatch(index, page.width, page.height, 0, 0, page.width, page.height, "")
        ?.let { drawn -> reds(drawn).zip(shown).count { (a, b) -> abs(a - b) > 96 } } ?: Int.MAX_VALUE }
    return apart.indexOf(apart.min()) == n - 1
}

/** The red of each of the bitmap's pixels, row by row. */
private fun reds(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }.map { Color.red(it) }

/** A finger on the view: down at the first point, moving through the others, up at the last; then `wait` ms pass. */
private fun touch(view: View, vararg points: Pair<Float, Float>, wait: Long = 400) {
    val down = SystemClock.uptimeMillis()
    (listOf(MotionEvent.ACTION_DOWN to points[0]) + points.drop(1).map { MotionEvent.ACTION_MOVE to it } + (MotionEvent.ACTION_UP to points.last())).forEach { (action, point) ->
        MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point.first, point.second, 0).also { view.dispatchTouchEvent(it) }.recycle()
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
    }
    ShadowLooper.idleMainLooper(wait, TimeUnit.MILLISECONDS)
}

/** A signed-in user finds the magazine, opens its page and taps Read; the reader showing its latest issue. */
internal fun readLatestIssue(words: String, name: String): Activity {
    AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
    val magazine = openMagazine(AppRun.start(), words, name)
    magazine.findViewById<View>(R.id.top_issue_read_btn).performClick()
    return AppRun.follow(AppRun.nextStarted(magazine)!!)
}
