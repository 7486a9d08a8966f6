/*
 * Checks the newspaper filter screen, opened by the intent its host page's button would send. The
 * first test lays out the country list, expects three stores by name, and checks that a tap on
 * India returns that store's id and name and closes the screen. The second empties the server's
 * language list and checks that each loading dialog the screen opens is closed afterwards.
 */
package com.talvarex.evrorex.jobs

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.NewsPaperFilterActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.jobs.Job08ArticleReaderTest.Companion.views
import com.talvarex.evrorex.views.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Job 38: the newspaper filter lists the country stores by name and hands back the one picked. Nothing in the
 * program creates its host page (NewsPaperFragment), so the test opens the filter as that page's filter button does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job38NewspaperFilterTest {

    @Test
    fun theFilterListsTheStoresAndReturnsThePickedOne() {
        Job08ArticleReaderTest.firstRun()
        // The extras are the current store and the position of the selected country, as the filter
        // button passes them.
        val filter = AppRun.follow(Intent(RuntimeEnvironment.getApplication(), NewsPaperFilterActivity::class.java)
            .putExtra("store_id", "4").putExtra("selected_country_position", 2))
        val list = filter.findViewById<RecyclerView>(R.id.languagesRecyclerview)
        // The list gets a size on every poll so its rows are bound, and the wait ends only when
        // exactly three exist.
        assertTrue(AppRun.until { list.layout(0, 0, 320, 2000); list.childCount == 3 })
        val names = (0 until list.childCount).map { views(list.getChildAt(it), TextView::class.java).first().text.toString() }
        assertEquals(listOf("India", "United Kingdom", "United States"), names)
        // The first row is India, so the result must carry its store_id 1 and its name, not the
        // store_id 4 passed in.
        list.getChildAt(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        assertEquals("1", shadowOf(filter).resultIntent.getStringExtra("store_id"))
        assertEquals("India", shadowOf(filter).resultIntent.getStringExtra("store_name"))
        assertTrue(filter.isFinishing)
    }

    @Test
    fun aLanguageListThatComesBackEmptyClosesItsSpinner() {
        Job08ArticleReaderTest.firstRun()
        // Removes entries from index 0 until none are left, so the language request is answered
        // with an empty list.
        AppRun.server.list("languages").let { while (it.size() > 0) it.remove(0) }
        // Dialogs shown earlier are counted first, so only loading dialogs opened by this screen
        // are checked.
        val shown = ShadowDialog.getShownDialogs().size
        AppRun.follow(Intent(RuntimeEnvironment.getApplication(), NewsPaperFilterActivity::class.java).putExtra("lang_code", "en"))
        val spinners = ShadowDialog.getShownDialogs().drop(shown).filterIsInstance<LoadingDialog>()
        assertFalse(spinners.isEmpty())
        // The loading dialogs are gathered once, at start, and the wait succeeds only when none of
        // them is still showing.
        assertTrue(AppRun.until(5) { spinners.none { it.isShowing } })
    }
}
