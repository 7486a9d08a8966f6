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

/** Job 23: on the account page, a new password whose confirmation differs is refused and the old one kept (a
 * class of its own, as Job23ChangePasswordTest: a second signed-in run in one process meets the first's singletons). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job23PasswordMismatchTest {

    @Test
    fun resetPasswordKeepsTheOldOneWhenTheConfirmationDiffers() {
        // the account page's sync icon turns without end: frames come as the clock goes on
        ShadowChoreographer.setPaused(true)
        val login = Job22SignInTest.signIn("open-sesame")
        assertTrue(AppRun.until { login.isFinishing })
        Job22SignInTest.home.findViewById<View>(R.id.navigation_settings_layout).performClick()
        val settings = AppRun.follow(AppRun.nextStarted(Job22SignInTest.home)!!)
        assertTrue(AppRun.tapText(settings, "rita@reader.example"))
        AppRun.settle()
        assertTrue(AppRun.tapText(settings, "Reset password"))
        assertTrue(AppRun.until { "Change password" in AppRun.texts(AppRun.windows().last()) })
        val dialog = AppRun.windows().last()
        // a slip in the confirmation: it differs from the new password
        AppRun.composeNodes(dialog).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
            .zip(listOf("open-sesame", "open-poppy", "open-tulip")).forEach { (field, text) ->
                field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            }
        assertTrue(AppRun.tapText(dialog, "Submit"))
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast())
        AppRun.settle(2)
        assertEquals("open-sesame", AppRun.server.list("accounts").first { it.asJsonObject["user_id"].asString == "501" }.asJsonObject["password"].asString)
    }
}
