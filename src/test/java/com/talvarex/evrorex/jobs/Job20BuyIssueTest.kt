package com.talvarex.evrorex.jobs

import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 20: Buy on an issue of the magazine page places an order for that issue before the store; under
 * Robolectric there is no store, so nothing is bought and the issue stays unpurchased. A Gold magazine's issues
 * offer no Buy: Viajes Hoy is sold issue by issue only. */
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
}
