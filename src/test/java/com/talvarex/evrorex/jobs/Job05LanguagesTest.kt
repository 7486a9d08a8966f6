/*
 * Opens the drawer's Languages and Categories screens from home and follows each tap through
 * AppRun.nextStarted and AppRun.follow. The language test checks that the magazine list is
 * narrowed to the language, then toggles a collection chip on and off. The category test checks
 * the stored top categories and that a magazine card starts the page of the right magazine. Each
 * test begins with AppRun.freshProcess.
 */
package com.talvarex.evrorex.jobs

import android.view.View
import com.google.gson.Gson
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.Category
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 5: the drawer's Languages and Categories list the catalogue's languages and categories; each opens its magazines, and a magazine's card its page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job05LanguagesTest {

    @Test
    fun aLanguageFromTheDrawerShowsTheMagazinesInItAndItsChipsNarrowThem() {
        AppRun.freshProcess()
        val home = AppRun.home()
        home.findViewById<View>(R.id.navigation_languages_layout).performClick()
        val languages = AppRun.follow(AppRun.nextStarted(home)!!)
        // Polled with until instead of read at once, so languages filled in after the screen opens
        // still count.
        assertTrue(AppRun.texts(languages).toString(), AppRun.until { AppRun.texts(languages).containsAll(listOf("English", "Francais")) })
        assertTrue(AppRun.tapView(languages, "English"))
        val magazines = AppRun.follow(AppRun.nextStarted(languages)!!)
        assertEquals("com.talvarex.evrorex.MagazineCategoryDetailActivity", magazines.javaClass.name)
        assertTrue(AppRun.texts(magazines).toString(), AppRun.until { AppRun.texts(magazines).containsAll(listOf("Market Weekly", "Circuit Monthly")) })
        // This magazine's absence shows the list is narrowed to the language and is not the whole
        // catalogue.
        assertFalse(AppRun.texts(magazines).contains("Cuisine et Vins"))
        // the chip of a collection that holds one of them narrows the list to it; taken off, the page's language stays and the others come back
        assertTrue(AppRun.texts(magazines).toString(), AppRun.tapView(magazines, "Money Matters"))
        assertTrue(AppRun.texts(magazines).toString(), AppRun.until { "Circuit Monthly" !in AppRun.texts(magazines) && "Market Weekly" in AppRun.texts(magazines) })
        assertTrue(AppRun.tapView(magazines, "Money Matters"))
        assertTrue(AppRun.texts(magazines).toString(), AppRun.until { AppRun.texts(magazines).containsAll(listOf("Market Weekly", "Circuit Monthly")) })
        // With the chip off, the page's language filter still holds, so Cuisine et Vins stays out.
        assertFalse(AppRun.texts(magazines).toString(), "Cuisine et Vins" in AppRun.texts(magazines))
    }

    @Test
    fun aCategoryFromTheDrawerShowsItsMagazinesAndBecomesATopCategory() {
        AppRun.freshProcess()
        val home = AppRun.home("Business")
        home.findViewById<View>(R.id.navigation_categories_layout).performClick()
        val categories = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.texts(categories).toString(), AppRun.until { AppRun.texts(categories).containsAll(listOf("Business", "Technology", "Food")) })
        AppRun.show(categories, "job05-categories")
        assertTrue(AppRun.tapText(categories, "Food"))
        val magazines = AppRun.follow(AppRun.nextStarted(categories)!!)
        assertEquals("com.talvarex.evrorex.MagazineCategoryDetailActivity", magazines.javaClass.name)
        assertTrue(AppRun.texts(magazines).toString(), AppRun.until { AppRun.texts(magazines).contains("Cuisine et Vins") })
        assertFalse(AppRun.texts(magazines).contains("Market Weekly"))
        // the last one tapped leads the top categories
        assertEquals("12", Gson().fromJson(UserPrefs.getInstance(categories).catIds, Array<Category>::class.java).last().category_id)
        // a magazine's card opens its page
        val named = ArrayList<View>().also { magazines.window.decorView.findViewsWithText(it, "Cuisine et Vins", View.FIND_VIEWS_WITH_TEXT) }
        // The card is found from the view that shows the magazine's name, whose parent holds the
        // card view cv; single fails if the name appears more than once, and performClick returns
        // true only when a click listener handles it.
        assertTrue((named.single().parent as View).findViewById<View>(R.id.cv).performClick())
        val page = AppRun.nextStarted(magazines)!!
        assertEquals("com.talvarex.evrorex.IssueActivityNew", page.component?.className)
        // The intent is checked without being launched, and it must carry 104 as the magazine id.
        assertEquals("104", page.getStringExtra("magazine_id"))
    }
}
