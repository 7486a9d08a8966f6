package com.talvarex.evrorex.jobs

import android.view.View
import androidx.appcompat.widget.SearchView
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 4: the home screen's search icon opens the search; typed words find the store's magazines. */
@RunWith(RobolectricTestRunner::class)
// a tall phone: the search screen stacks its idle lists above the results
@Config(qualifiers = "w411dp-h1800dp")
class Job04SearchTest {

    @Test
    fun typedWordsFindTheMagazinesWhoseNamesHoldThem() {
        val home = AppRun.home()
        home.findViewById<View>(R.id.img_open_search).performClick()
        val search = AppRun.follow(AppRun.nextStarted(home)!!)
        assertEquals("com.talvarex.evrorex.search.SearchNewActivity", search.javaClass.name)
        search.findViewById<SearchView>(R.id.magazine_searchView).setQuery("weekly", false)
        assertTrue(AppRun.texts(search).toString(), AppRun.until { AppRun.texts(search).contains("Market Weekly") })
    }
}
