package com.talvarex.evrorex.jobs

import android.view.View
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 10: the reader's bookmark icon bookmarks the page showing, on the server for the signed-in user. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job10BookmarksTest {

    @Test
    fun bookmarkIconKeepsThePageOnTheServer() {
        val reader = readLatestIssue("circuit", "Circuit Monthly")
        reader.findViewById<View>(R.id.bookmarklay).performClick()
        assertTrue(AppRun.until { AppRun.server.stored("uu501", "bookmarks").isNotEmpty() })
        // issue 9003 of magazine 102, its first page
        assertTrue(AppRun.server.stored("uu501", "bookmarks").single().startsWith("9003_1|102|9003|1|"))
    }
}
