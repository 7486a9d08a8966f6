package com.talvarex.evrorex

import android.app.Activity
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.talvarex.evrorex.jobs.card
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * On a phone of 360 x 740 dp, a first run goes from the onboarding to home and on by touch: each bottom tab, the drawer
 * and its settings, the sign-in and its e-mail step, the search and a magazine's page. Each control touched is to have
 * a size, lie on the screen and take the touch at its middle.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class PhoneWalkTest {

    private fun touch(activity: Activity, id: Int) = AppRun.touch(activity.findViewById<View>(id))

    private fun opened(from: Activity, name: String): Activity = AppRun.follow(AppRun.nextStarted(from)!!).also {
        assertEquals(name, it.javaClass.simpleName)
        AppRun.show(it, "phone-${name.lowercase()}")
    }

    @Test
    fun aFirstRunReachesEachScreenByTouch() {
        AppRun.freshProcess()
        val onboarding = AppRun.start()
        assertTrue(AppRun.tapText(onboarding, "Continue"))
        val home = opened(onboarding, "HomeActivity")
        for (tab in listOf(R.id.navigation_articles, R.id.navigation_my_collections, R.id.navigation_srz, R.id.navigation_unlimited, R.id.navigation_home)) {
            touch(home, tab)
            AppRun.settle(2)
        }
        touch(home, R.id.img_open_menu)
        assertTrue(home.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        AppRun.show(home, "phone-drawer")
        touch(home, R.id.navigation_settings_layout)
        val settings = opened(home, "ComposeMainActivity")
        assertTrue(AppRun.tapText(settings, "Sign in"))
        val login = opened(settings, "LoginNewActivity")
        touch(login, R.id.cont_email)
        AppRun.settle(1)
        AppRun.show(login, "phone-login-email")
        touch(login, R.id.btn_email_login)
        login.finish()
        settings.finish()
        touch(home, R.id.searchParent)
        opened(home, "SearchNewActivity").finish()
        AppRun.touch(card(home, "Market Weekly"))
        opened(home, "IssueActivityNew")
    }
}
