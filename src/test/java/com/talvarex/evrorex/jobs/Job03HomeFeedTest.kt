package com.talvarex.evrorex.jobs

import com.talvarex.evrorex.AppRun
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: after the onboarding, the home tab's feed shows a section of the picked category with its magazines. */
@RunWith(RobolectricTestRunner::class)
class Job03HomeFeedTest {

    @Test
    fun homeFeedShowsThePickedCategorysMagazines() {
        val home = AppRun.home("Technology")
        val texts = AppRun.texts(home)
        assertTrue(texts.toString(), texts.containsAll(listOf("Technology", "Circuit Monthly")))
    }
}
