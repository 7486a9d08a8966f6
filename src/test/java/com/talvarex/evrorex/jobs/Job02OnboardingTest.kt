/*
 * Launches the app into onboarding, taps the Technology category and Continue, then checks the
 * intent started next, the stored category set and the activity that intent brings up. The
 * intent's target class is read before it is followed, so it is checked apart from the screen that
 * launches.
 */
package com.talvarex.evrorex.jobs

import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 2: the first run's onboarding offers the store's categories; the picked ones are stored and home opens. */
@RunWith(RobolectricTestRunner::class)
class Job02OnboardingTest {

    @Test
    fun pickingACategoryAndContinuingStoresItAndOpensHome() {
        val onboarding = AppRun.start()
        assertTrue(AppRun.texts(onboarding).containsAll(listOf("Business", "Technology")))
        assertTrue(AppRun.tapText(onboarding, "Technology"))
        assertTrue(AppRun.tapText(onboarding, "Continue"))
        val next = AppRun.nextStarted(onboarding)!!
        assertEquals("com.talvarex.evrorex.HomeActivity", next.component!!.className)
        // Technology's category id in the server's data is 8, and the set must hold only that
        // tapped category.
        assertEquals(setOf("8"), UserPrefs.getInstance(RuntimeEnvironment.getApplication()).getStringSet("Set_Category", emptySet<String>()))
        assertEquals("com.talvarex.evrorex.HomeActivity", AppRun.follow(next).javaClass.name)
    }
}
