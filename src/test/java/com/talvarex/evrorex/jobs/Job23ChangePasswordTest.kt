package com.talvarex.evrorex.jobs

import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Job 23: a user signed in with e-mail and password changes the password on the account page (a class of its own: its
 * signed-in run's singletons would carry into the settings tests, as into the app's next start in the same process). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job23ChangePasswordTest {

    @Test
    fun resetPasswordRefusesAWrongCurrentOneAndChangesItGivenTheRightOne() {
        // the account page's sync icon turns without end: frames come as the clock goes on, or the looper never idles
        ShadowChoreographer.setPaused(true)
        val login = Job22SignInTest.signIn("open-sesame")
        assertTrue(AppRun.until { login.isFinishing })
        Job22SignInTest.home.findViewById<View>(R.id.navigation_settings_layout).performClick()
        val settings = AppRun.follow(AppRun.nextStarted(Job22SignInTest.home)!!)
        assertTrue(AppRun.tapText(settings, "rita@reader.example"))
        AppRun.settle()
        for ((current, message) in listOf("open-barley" to "The old password is wrong", "open-sesame" to "Successfully updated")) {
            assertTrue(AppRun.tapText(settings, "Reset password"))
            assertTrue(AppRun.until { "Change password" in AppRun.texts(AppRun.windows().last()) })
            val dialog = AppRun.windows().last()
            AppRun.composeNodes(dialog).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
                .zip(listOf(current, "open-poppy", "open-poppy")).forEach { (field, text) ->
                    field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                }
            assertTrue(AppRun.tapText(dialog, "Submit"))
            assertTrue(AppRun.until { ShadowToast.getTextOfLatestToast() == message })
        }
        assertEquals("open-poppy", AppRun.server.list("accounts").first { it.asJsonObject["user_id"].asString == "501" }.asJsonObject["password"].asString)
    }
}
