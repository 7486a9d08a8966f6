package com.talvarex.evrorex.jobs

import android.view.View
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Job 20: Buy on an issue of the magazine page places an order for that issue before the store; under
 * Robolectric there is no store, so nothing is bought and the issue stays unpurchased. A Gold magazine's issues
 * offer no Buy: Viajes Hoy is sold issue by issue only. A gold lite holder adds a Gold magazine to the plan. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job20BuyIssueTest {

    @Test
    fun buyPlacesTheIssuesOrderAndBuysNothingWithoutTheStore() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val magazine = openMagazine(AppRun.start(), "viajes", "Viajes Hoy")
        tapCard(magazine, "Buy")
        assertTrue(AppRun.until { AppRun.server.calls("initPlaceOrder").isNotEmpty() })
        AppRun.settle()
        val order = AppRun.server.calls("initPlaceOrder").single()
        assertEquals("com.talvarex.issue.9007", order.param("sku"))
        assertTrue(AppRun.server.stored("uu501", "issues").isEmpty() && AppRun.server.stored("501", "issues").isEmpty())
        assertTrue(MagazineDatabase(magazine).apply { openDatabase() }.getPurchasedIssueIds("103").isEmpty())
    }

    @Test
    fun goldLiteHolderAddsAGoldMagazine() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start { it.store("501", "gold", "com.evrorex.goldlite.1month:${System.currentTimeMillis() / 1000 - 86400}", true) }
        val magazine = openMagazine(home, "market", "Market Weekly")
        val add = magazine.findViewById<View>(R.id.top_issue_gold_lite_btn)
        assertTrue(AppRun.until { add.isShown })
        add.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.evrorex_gold_lite_yes).performClick()
        assertTrue(AppRun.until { AppRun.server.stored("501", "gold lite") == listOf("101") })
        // synced again, the magazine is the user's to read
        assertTrue(AppRun.until { magazine.findViewById<View>(R.id.top_issue_read_btn).isShown && !add.isShown })
        AppRun.show(magazine, "job20-gold-lite")
    }
}
