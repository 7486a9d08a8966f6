package com.talvarex.evrorex.jobs

import android.view.View
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew
import com.talvarex.evrorex.utils.EvrorexApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Job 26's gate: a paid issue that the user neither bought nor reads with gold is not downloaded; its download
 * opens the payment screen. (A class of its own: WorkManager is set up once a process.) */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job26DownloadGateTest {

    @Test
    fun paidIssueIsNotDownloadedWithoutPurchaseOrGold() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val magazine = openMagazine(AppRun.start(), "market", "Market Weekly")
        magazine.findViewById<View>(R.id.download_layout).performClick()
        assertEquals(SubscriptionPaymentIndiaActivityNew::class.java.name, AppRun.nextStarted(magazine)?.component?.className)
        AppRun.settle()
        assertTrue(AppRun.server.calls.none { it.path.endsWith(".pdf") })
        assertFalse(File(EvrorexApp.storagePath, "101/101/9002").exists())
    }
}
