/*
 * Checks where shared links land. Each link is fed as a VIEW intent to a SharingActivity that
 * Robolectric builds and sets up, and the intents it starts are read back from its shadow.
 * Magazine links must carry the magazine and issue from their path, and payment links must open
 * exactly one screen. Other hosts or a query mode lead to the splash screen, the browser or a
 * collection tab.
 */
package com.talvarex.evrorex.jobs

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.IssueActivityNew
import com.talvarex.evrorex.SharingActivity
import com.talvarex.evrorex.SplashActivity
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew
import com.talvarex.evrorex.GoldCliamWebViewActivity
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 29: a shared link opens the app's SharingActivity, which opens the magazine or the payment page it names. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job29DeepLinkTest {

    @Test
    fun magazineLinkOpensTheMagazine() {
        val app = RuntimeEnvironment.getApplication()
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        MagazineDatabase(app).saveUserDetails(ContentValues().apply { put("store_id", "4"); put("country_code", "US") })
        AppRun.start()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/Market-Weekly/mag/101/9002"))
        // Resolving through the package manager checks that the manifest routes this host and path
        // to SharingActivity, apart from building that activity directly below.
        assertEquals(SharingActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val sharing = Robolectric.buildActivity(SharingActivity::class.java, link).setup().get()
        val opened = AppRun.nextStarted(sharing)!!
        assertEquals(IssueActivityNew::class.java.name, opened.component!!.className)
        assertEquals("101", opened.getStringExtra("magazine_id"))
        // Both ids come from the path segments after mag: 101 becomes magazine_id and 9002 becomes
        // issueId.
        assertEquals("9002", opened.getStringExtra("issueId"))
        // a gold payment link shows the gold plans only; a claim link the claim page
        for ((path, screen) in listOf("gold" to SubscriptionPaymentIndiaActivityNew::class, "web" to GoldCliamWebViewActivity::class)) {
            val payment = Robolectric.buildActivity(SharingActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/payment/$path"))).setup().get()
            // The wait's result is not asserted; the drain below checks what was started either
            // way.
            AppRun.until(10) { payment.isFinishing }
            // Each nextStartedActivity call removes one intent and the sequence stops at the first
            // null, so this lists every start in order; a list of one proves that a single screen
            // opened.
            val started = generateSequence { shadowOf(payment).nextStartedActivity }.map { it.component!!.className }.toList()
            assertEquals(listOf(screen.java.name), started)
        }
    }

    @Test
    fun linksOpenOneScreenAndTheTabTheyName() {
        AppRun.freshProcess()
        try {
            val app = RuntimeEnvironment.getApplication()
            listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
            MagazineDatabase(app).saveUserDetails(ContentValues().apply { put("store_id", "4"); put("country_code", "US") })
            AppRun.start()
            // a files-host link without a campaign starts the app, a site link with a mode opens in the browser only,
            // and a shared collection link opens the tab it names
            val mode = "https://www.publisher.example/Market-Weekly/mag/101/9002?mode=web"
            for ((link, screen) in listOf("https://files.publisher.example/help" to SplashActivity::class.java.name, mode to null)) {
                val sharing = Robolectric.buildActivity(SharingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
                AppRun.until(10) { sharing.isFinishing }
                AppRun.settle()
                val started = generateSequence { shadowOf(sharing).nextStartedActivity }.toList()
                // A browser start has no component, so its data string stands for it: the expected
                // value is the splash class for the help link and the link itself for the mode
                // link.
                assertEquals(listOf(screen ?: mode), started.map { it.component?.className ?: it.dataString })
            }
            val share = Robolectric.buildActivity(SharingActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/share/mycollection/favorites"))).setup().get()
            // The tab comes from the last path segment of the shared collection link.
            assertEquals("favorites", AppRun.nextStarted(share)!!.getStringExtra("selected_tab"))
        } finally {
            // the next test starts as a new process
            AppRun.freshProcess()
        }
    }
}
