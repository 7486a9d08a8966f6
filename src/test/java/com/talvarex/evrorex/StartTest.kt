package com.talvarex.evrorex

import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The program starts as a user starts it, with the API stand-in server answering its hosts (AppRun): the
 * manifest's launcher activity is launched, and the app goes on to the screen it opens next. Each run prints
 * the activity showing and the texts on its screen, and writes a PNG of it to <build dir>/start/. This is
 * also the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun firstRunOpensOnboarding() {
        assertEquals("com.talvarex.evrorex.compose.ComposeMainActivity", start("first-run").javaClass.name)
    }

    @Test
    fun laterRunOpensHome() {
        // what HomeActivity stores when a user has been through the first run
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setBoolean("APP_FIRST_TIME", false)
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setBoolean("APP_FIRST_TIME_V8.60", false)
        assertEquals("com.talvarex.evrorex.HomeActivity", start("later-run").javaClass.name)
    }

    private fun start(run: String) = AppRun.start().also { AppRun.show(it, run) }
}
