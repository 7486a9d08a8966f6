package com.talvarex.evrorex.jobs

import android.app.Activity
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Job 24: settings -> content preference: from kids only, mature turned on and off again leaves teens on,
 * and the teens rating is the one stored under the new PIN.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job24RatingSwitchesTest {

    @Test
    fun matureOnAndOffAgainAfterKidsOnlyKeepsTheTeensRating() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_settings_layout).performClick()
        val settings = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.tapText(settings, "Content preference"))
        AppRun.settle()
        // mature off, teens off (kids only), then mature on and off again
        for (switch in listOf(2, 1, 2, 2)) {
            AppRun.composeNodes(settings.window.decorView).filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }[switch]
                .config[SemanticsActions.OnClick].action!!.invoke()
            ShadowLooper.idleMainLooper()
        }
        assertTrue(AppRun.tapText(settings, "Submit"))
        AppRun.settle()
        for (button in listOf("Next", "Confirm")) {
            type(settings, "4321")
            assertTrue(AppRun.tapText(settings, button))
        }
        assertTrue(AppRun.until { settings.isFinishing })
        assertEquals(listOf("6"), AppRun.server.stored("501", "content_preference"))
    }

    /** Types the digits one at a time into the PIN field showing first, as a keyboard does. */
    private fun type(activity: Activity, digits: String) {
        for (end in 1..digits.length) {
            AppRun.composeNodes(activity.window.decorView).first { it.config.getOrNull(SemanticsActions.SetText) != null }
                .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(digits.substring(0, end)))
            ShadowLooper.idleMainLooper()
        }
    }
}
