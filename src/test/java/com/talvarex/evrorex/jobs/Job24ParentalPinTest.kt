/*
 * Drives the content-preference flow of settings through its Compose semantics tree, then checks
 * what the server and the local user row hold. ratingWithoutMatureContent signs in, lets a test
 * seed the server first, turns one rating toggle off and submits, leaving the PIN step on the same
 * settings activity. setNewPin and type fill that step, and nodes walks the view hierarchy to find
 * each toggle or field they act on. When a PIN already exists, the step asks for it first, and a
 * wrong one sends nothing and keeps the rating at "8".
 */
package com.talvarex.evrorex.jobs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Job 24: settings -> content preference: the user narrows the rating (mature content off), sets a PIN that
 * the server stores, and the rating is saved; once a PIN is set, a change asks for it and the server checks it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job24ParentalPinTest {

    @Test
    fun newPinGuardsTheNarrowedRating() {
        val pinScreen = ratingWithoutMatureContent()
        setNewPin(pinScreen, "4321")
        // The narrowed rating reaches the server only after the PIN is confirmed, as the single
        // value "6", and the local row takes the same value.
        assertEquals(listOf("6"), AppRun.server.stored("501", "content_preference"))
        assertEquals("6", MagazineDatabase(pinScreen).userDetails.ageRating)
    }

    @Test
    fun setPinIsAskedForAndAWrongOneChangesNothing() {
        // With PIN "4321" already on the server, Submit asks for it before any change is made.
        val pinScreen = ratingWithoutMatureContent { it.store("501", "pin", "4321", true) }
        type(pinScreen, "1111")
        assertTrue(AppRun.tapText(pinScreen, "Submit"))
        assertTrue(AppRun.until { AppRun.texts(pinScreen).contains("Incorrect PIN") })
        assertFalse(pinScreen.isFinishing)
        assertTrue(AppRun.server.stored("501", "content_preference").isEmpty())
        assertEquals("8", MagazineDatabase(pinScreen).userDetails.ageRating)
    }

    @Test
    fun savedPasswordLeadsOnToANewPin() {
        val pinScreen = ratingWithoutMatureContent {
            UserPrefs.getInstance(RuntimeEnvironment.getApplication()).putStringValue("your_password", "owl7")
        }
        // Typing the saved password at the ask step and submitting leads to the same two-step
        // new-PIN entry as a first PIN.
        type(pinScreen, "owl7")
        assertTrue(AppRun.tapText(pinScreen, "Submit"))
        setNewPin(pinScreen, "4321")
    }

    /** Signed in (all ratings allowed) -> drawer settings -> content preference -> mature off -> Submit. */
    private fun ratingWithoutMatureContent(prepare: (com.talvarex.evrorex.server.ApiServer) -> Unit = {}): Activity {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start(prepare)
        home.findViewById<View>(R.id.navigation_settings_layout).performClick()
        val settings = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.tapText(settings, "Content preference"))
        AppRun.settle()
        val switches = nodes(settings).filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        // The index used below depends on exactly these three toggles in tree order.
        assertEquals(3, switches.size)
        // Tapping the third toggle turns mature content off, narrowing the rating from the
        // signed-in "8".
        switches[2].config[SemanticsActions.OnClick].action!!.invoke()
        // Idling lets the toggle's recomposition run before Submit is looked up.
        ShadowLooper.idleMainLooper()
        assertTrue(AppRun.tapText(settings, "Submit"))
        AppRun.settle()
        return settings
    }

    /** A new PIN, Next, the same again, Confirm: the screen closes and the server holds the PIN. */
    private fun setNewPin(pinScreen: Activity, pin: String) {
        type(pinScreen, pin)
        assertTrue(AppRun.tapText(pinScreen, "Next"))
        type(pinScreen, pin)
        assertTrue(AppRun.tapText(pinScreen, "Confirm"))
        // A finished activity shows Confirm was accepted; only then must the server hold exactly
        // this one PIN.
        assertTrue(AppRun.until { pinScreen.isFinishing })
        assertEquals(listOf(pin), AppRun.server.stored("501", "pin"))
    }

    /** Types the digits one at a time into the PIN field showing first, as a keyboard does. */
    private fun type(activity: Activity, digits: String) {
        // Each SetText replaces the whole text, so prefixes are sent: for "4321" the field gets
        // "4", "43", "432", then "4321", with an idle after each.
        for (end in 1..digits.length) {
            // The field is looked up again each round, since a recomposition may replace its node.
            nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }
                .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(digits.substring(0, end)))
            ShadowLooper.idleMainLooper()
        }
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        val found = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { found += node; node.children.forEach { walk(it) } }
        fun walk(view: View) {
            // An invisible view is skipped along with its whole subtree.
            if (view.visibility != View.VISIBLE) return
            // Compose roots are measured and laid out first so the semantics tree is current; the
            // unmerged tree keeps each toggle and field as its own node.
            if (view is RootForTest) view.measureAndLayoutForTest().also { walk(view.semanticsOwner.unmergedRootSemanticsNode) }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // Starting at this activity's decorView searches only its own window.
        walk(activity.window.decorView)
        return found
    }
}
