package com.talvarex.evrorex.jobs

import android.view.View
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 5: the drawer's Languages lists the catalogue's languages; a language opens its magazines. */
@RunWith(RobolectricTestRunner::class)
class Job05LanguagesTest {

    @Test
    fun aLanguageFromTheDrawerShowsTheMagazinesInIt() {
        val home = AppRun.home()
        home.findViewById<View>(R.id.navigation_languages_layout).performClick()
        val languages = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.texts(languages).toString(), AppRun.until { AppRun.texts(languages).containsAll(listOf("English", "Francais")) })
        assertTrue(AppRun.tapView(languages, "Francais"))
        val magazines = AppRun.follow(AppRun.nextStarted(languages)!!)
        assertEquals("com.talvarex.evrorex.MagazineCategoryDetailActivity", magazines.javaClass.name)
        assertTrue(AppRun.texts(magazines).toString(), AppRun.until { AppRun.texts(magazines).contains("Cuisine et Vins") })
        assertFalse(AppRun.texts(magazines).contains("Market Weekly"))
    }
}
