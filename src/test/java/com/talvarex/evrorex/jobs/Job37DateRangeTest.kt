package com.talvarex.evrorex.jobs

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
        magazine.findViewById<View>(R.id.date_picker).performClick()
        AppRun.settle()
        // Market Weekly's issues are of November 1 and December 1, 2026: November 2 to 25 holds none
        pickRange("2", "25")
        assertTrue(AppRun.texts(AppRun.windows().last()).toString(), "No Issues found for this Range" in AppRun.texts(AppRun.windows().last()))
        assertTrue(tap("Adjust Dates"))
        pickRange("1", "25")
        val list = AppRun.follow(AppRun.nextStarted(magazine)!!)
        assertEquals("com.talvarex.evrorex.compose.ComposeMainActivity", list.javaClass.name)
        assertTrue(AppRun.texts(list).toString(), "Rates and Risks" in AppRun.texts(list) && "The Year Ahead" !in AppRun.texts(list))
        // the issue opens on its magazine's page, which hands it to the reader
        assertTrue(AppRun.tapText(list, "Rates and Risks"))
        val reader = AppRun.follow(AppRun.nextStarted(list)!!)
        assertEquals(PDFActivity::class.java, reader.javaClass)
        assertTrue(AppRun.texts(reader).toString(), "Market Weekly, Rates and Risks" in AppRun.texts(reader))
    }

    /** In the calendar sheet: back to November 2026 by the arrow left of the month, a tap on each day, then View issues. */
    private fun pickRange(from: String, to: String) {
        val now = YearMonth.now()
        repeat(now.year * 12 + now.monthValue - (2026 * 12 + 11)) { i ->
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
