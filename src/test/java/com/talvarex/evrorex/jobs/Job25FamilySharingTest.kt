package com.talvarex.evrorex.jobs

import android.app.Activity
import android.view.View
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.UpgradeGoldPlanActivity
import com.talvarex.evrorex.server.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Job 25: settings -> family sharing shows the family of a family plan's holder, who removes and adds members;
 * without gold the user is sent to upgrade.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job25FamilySharingTest {

    @Test
    fun familyPlanHolderRemovesAMemberAndAddsAnother() {
        val family = familySharing {
            it.store("501", "gold", "com.gold.1year.offer.familyshare.inr2499:${System.currentTimeMillis() / 1000 - 86400}", true)
            it.store("501", "family", "kid@reader.example", true)
            it.store("501", "family", "teen@reader.example", true)
        }
        val texts = AppRun.texts(family)
        assertTrue(texts.containsAll(listOf("kid@reader.example", "teen@reader.example", "Add a family member")))
        assertFalse(texts.contains("Upgrade"))
        // Remove on the first member's row
        assertTrue(AppRun.tapText(family, "Remove"))
        assertTrue(AppRun.until { AppRun.server.stored("501", "family") == listOf("teen@reader.example") })
        assertTrue(AppRun.until { !AppRun.texts(family).contains("kid@reader.example") })
        // the plan shares: adding opens the member's form (not the upgrade prompt)
        assertTrue(AppRun.tapText(family, "Add a family member"))
        assertTrue(AppRun.until { AppRun.texts(family).containsAll(listOf("Name", "Email", "Submit")) })
    }

    @Test
    fun withoutGoldTheUserIsSentToUpgrade() {
        val family = familySharing()
        assertFalse(AppRun.texts(family).contains("Add a family member"))
        assertTrue(AppRun.tapText(family, "Upgrade"))
        assertEquals(UpgradeGoldPlanActivity::class.java.name, AppRun.nextStarted(family)!!.component!!.className)
    }

    /** Signed in -> drawer settings -> "Family sharing", with the server's data prepared first. */
    private fun familySharing(prepare: (ApiServer) -> Unit = {}): Activity {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start(prepare)
        home.findViewById<View>(R.id.navigation_settings_layout).performClick()
        val settings = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.tapText(settings, "Family sharing"))
        AppRun.settle()
        return settings
    }
}
