package com.talvarex.evrorex.jobs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.pdf.ReaderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 35: the reader's Search finds typed words in the issue's page text and a found page opens the reader on it;
 * the reader's contents list the issue's articles, and a tap brings the reader to an article's page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job35IssueSearchTest {

    @Test
    fun wordsFoundOnAPageOpenTheReaderThere() {
        val reader = readLatestIssue("circuit", "Circuit Monthly")
        reader.findViewById<View>(R.id.searchlay).performClick()
        val search = AppRun.follow(AppRun.nextStarted(reader)!!)
        search.findViewById<SearchView>(R.id.pdf_search_view).setQuery("submarine", true)
        AppRun.settle()
        assertTrue(AppRun.texts(search).toString(), "No result found" in AppRun.texts(search))
        search.findViewById<SearchView>(R.id.pdf_search_view).setQuery("kettle", true)
        AppRun.settle()
        AppRun.show(search, "job35-search")
        // of issue 9003's pages, only page 2 holds "The chip in your kettle"
        assertEquals(listOf("Go To Page 2 > "), AppRun.texts(search).filter { it.startsWith("Go To Page") })
        AppRun.tapView(search, "Go To Page 2 > ")
        assertEquals(1, shownPage(AppRun.follow(AppRun.nextStarted(search)!!)))
    }

    @Test
    fun contentsBringTheReaderToAnArticlesPage() {
        val reader = readLatestIssue("circuit", "Circuit Monthly")
        reader.findViewById<View>(R.id.table_of_contents).performClick()
        val started = AppRun.nextStarted(reader)!!
        val contents = AppRun.follow(started)
        AppRun.show(contents, "job35-contents")
        assertTrue(AppRun.texts(contents).toString(), AppRun.texts(contents).containsAll(listOf("The chip in your kettle", "Inside a chip plant")))
        AppRun.tapView(contents, "Inside a chip plant")
        shadowOf(reader).receiveResult(started, shadowOf(contents).resultCode, shadowOf(contents).resultIntent)
        assertEquals(2, shownPage(reader))
    }
}

/** The index of the page the reader shows (its ReaderView's), counted from 0. */
private fun shownPage(reader: Activity): Int {
    fun find(v: View): ReaderView? = v as? ReaderView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(reader.window.decorView)!!.displayedViewIndex
}
