package com.talvarex.evrorex.jobs

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.pdf.PDFActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.time.YearMonth

/** Job 37: a magazine page's calendar picks a from and a to date; the app lists the magazine's issues dated in
 * that range (a range with none says so and lets the user adjust the dates), and a tap on one opens it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job37DateRangeTest {

    @Test
    fun rangeListsTheIssuesDatedInIt() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val magazine = openMagazine(AppRun.start(), "market", "Market Weekly")
        // the calendar control is shown on the phone's page, and a tap on it opens the calendar
        val picker = magazine.findViewById<View>(R.id.date_picker)
        assertTrue(AppRun.until { picker.isShown && picker.width > 0 && picker.height > 0 })
        // on a first visit a tooltip points at it (OK closes it), and a prompt over the page takes the first tap
        AppRun.windows().last().findViewById<View>(R.id.tooltip_okay).performClick()
        tapOn(picker)
        tapOn(picker)
        AppRun.settle()
        // Market Weekly's issues are of November 1 and December 1, 2026: November 2 to 25 holds none
        pickRange("2", "25")
        assertTrue(AppRun.texts(AppRun.windows().last()).toString(), "No Issues found for this Range" in AppRun.texts(AppRun.windows().last()))
        assertTrue(tap("Adjust Dates"))
        val asked = AppRun.server.calls.size
        pickRange("1", "25")
        val list = AppRun.follow(AppRun.nextStarted(magazine)!!)
        assertEquals("com.talvarex.evrorex.compose.ComposeMainActivity", list.javaClass.name)
        assertTrue(AppRun.texts(list).toString(), "Rates and Risks" in AppRun.texts(list) && "The Year Ahead" !in AppRun.texts(list))
        // its cover is asked of the files host, as the other issue lists ask it
        assertTrue(AppRun.until { AppRun.server.calls.drop(asked).any { it.path.startsWith("/101/9001/thumb/") } })
        AppRun.settle(2)
        // the issue opens on its magazine's page, which hands it to the reader
        assertTrue(AppRun.tapText(list, "Rates and Risks"))
        val reader = AppRun.follow(AppRun.nextStarted(list)!!)
        assertEquals(PDFActivity::class.java, reader.javaClass)
        assertTrue(AppRun.texts(reader).toString(), "Market Weekly, Rates and Risks" in AppRun.texts(reader))
        // back on the list, a tap on its range opens the calendar again: December 1 to 2 lists that issue instead
        assertTrue(AppRun.tapText(list, "November 01, 2026 - November 25, 2026"))
        AppRun.settle(2)
        pickRange("1", "2", YearMonth.of(2026, 12))
        assertTrue(AppRun.texts(list).toString(), AppRun.until { "The Year Ahead" in AppRun.texts(list) })
        assertTrue("December 01, 2026 - December 02, 2026" in AppRun.texts(list) && "Rates and Risks" !in AppRun.texts(list))
    }

    /** In the calendar sheet: back to the month (November 2026) by the arrow left of the month, a tap on each day, then View issues. */
    private fun pickRange(from: String, to: String, inMonth: YearMonth = YearMonth.of(2026, 11)) {
        val now = YearMonth.now()
        repeat(now.year * 12 + now.monthValue - (inMonth.year * 12 + inMonth.monthValue)) { i ->
            val month = now.minusMonths(i.toLong())
            tapBefore("${month.month.name.lowercase().replaceFirstChar { it.uppercase() }} ${month.year}")
            AppRun.settle(1)
        }
        assertTrue(tap(from))
        assertTrue(tap(to))
        assertTrue(tap("View issues"))
        AppRun.settle()
    }

    /** Taps the text in the newest window showing it (the calendar sheet, its dialog). */
    private fun tap(text: String) = AppRun.windows().reversed().any { AppRun.tapText(it, text) }

    /** Taps the node just before the one showing the text (the month's arrows have no text). */
    private fun tapBefore(text: String) {
        val node = AppRun.windows().reversed().firstNotNullOf { window ->
            AppRun.composeNodes(window).firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true }
        }
        val siblings = node.parent!!.children
        siblings[siblings.indexOfFirst { it.id == node.id } - 1].config[SemanticsActions.OnClick].action!!.invoke()
    }
}

/** A finger's tap at the middle of the view, dispatched to its window as a user's touch is. */
internal fun tapOn(view: View) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f
    val time = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
        MotionEvent.obtain(time, time + 50, action, x, y, 0).also { view.rootView.dispatchTouchEvent(it) }.recycle()
    }
    AppRun.settle(1)
}
