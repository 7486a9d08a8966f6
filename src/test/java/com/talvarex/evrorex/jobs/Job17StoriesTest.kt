package com.talvarex.evrorex.jobs

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 17: the Stories tab lists the stories of the user's store in the user's language. */
@RunWith(RobolectricTestRunner::class)
class Job17StoriesTest {

    @Test
    fun storiesTabListsTheStoresStoriesInTheUsersLanguage() {
        val home = AppRun.home()
        home.findViewById<View>(R.id.navigation_articles).performClick()
        // a user without interests finds the store's stories under News
        assertTrue(AppRun.until { home.findViewById<TabLayout>(R.id.articleTabLyout)?.let { tabs ->
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.firstOrNull { it.text == "News" }?.view?.performClick() } == true })
        assertTrue(AppRun.texts(home).toString(), AppRun.until { AppRun.texts(home).contains("Small caps to watch") })
        assertFalse(AppRun.texts(home).contains("Le levain"))
    }
}
