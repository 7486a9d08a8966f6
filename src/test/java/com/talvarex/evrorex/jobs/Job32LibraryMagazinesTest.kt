/*
 * Starts the app from its first run, follows a view intent for a library's magazine link, and
 * checks three things: the library magazine screen opens, it lists that library's magazines but
 * not Circuit Monthly, and the server is asked for the library by the id taken from the link.
 */
package com.talvarex.evrorex.jobs

import android.content.Intent
import android.net.Uri
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.LibraryMagazineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 32: a partner library's link opens the library's page with the magazines it offers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job32LibraryMagazinesTest {

    @Test
    fun aLibraryLinkShowsTheLibrarysMagazines() {
        Job08ArticleReaderTest.firstRun()
        val library = AppRun.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/library/magazines/31/Harbor%20City%20Library")))
        assertEquals(LibraryMagazineActivity::class.java, library.javaClass)
        assertTrue(AppRun.until { AppRun.texts(library).containsAll(listOf("Market Weekly", "Cuisine et Vins")) })
        assertFalse(AppRun.texts(library).contains("Circuit Monthly"))
        // The 31 in the link's path must reach the first magazine-libaray call as libID, while the
        // encoded name after it is only part of the link.
        assertEquals("31", AppRun.server.calls("magazine-libaray").first().param("libID"))
    }
}
