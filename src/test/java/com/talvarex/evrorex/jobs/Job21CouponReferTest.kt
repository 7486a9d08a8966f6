package com.talvarex.evrorex.jobs

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.database.MagazineDatabase
import com.google.gson.JsonParser
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.GoldCliamWebViewActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.ReferEarnWebPageActivity
import com.talvarex.evrorex.ReferralWebPageActivity
import com.talvarex.evrorex.SettingsActivity
import com.talvarex.evrorex.SharingActivity
import com.talvarex.evrorex.server.ApiServer
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.LoadingDialog
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Job 21: a coupon link in the notifications inbox opens the settings' redeem tab, where the server accepts a
 * coupon it holds (the test adds it) and refuses an unknown one; the drawer's refer & earn and a gold-claim link
 * open the user's pages; an India user who came through a referral is shown the referral page at start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job21CouponReferTest {

    @Test
    fun couponIsRedeemedAndAnUnknownOneRefused() {
        val settings = redeemTabFromTheInbox { it.data.add("coupons", JsonParser.parseString("""[{"code":"WELCOME10","title":"Coupon redeemed","msg":"Enjoy your reading"}]""")) }
        assertEquals(SettingsActivity::class.java.name, settings.javaClass.name)
        val code = settings.findViewById<EditText>(R.id.edit_coupon)
        assertEquals("WELCOME10", code.text.toString())
        AppRun.show(settings, "job21-coupon")
        settings.findViewById<View>(R.id.true_redeem).performClick()
        AppRun.until { dialogTexts().isNotEmpty() }
        assertEquals(listOf("Coupon redeemed", "Enjoy your reading"), dialogTexts())
        assertFalse(MagazineDatabase(settings).hasActiveGoldAccess("uu501", "1"))
        code.setText("NOSUCHCODE")
        settings.findViewById<View>(R.id.true_redeem).performClick()
        AppRun.until { dialogTexts().firstOrNull() != "Coupon redeemed" }
        assertEquals(listOf("Invalid coupon", "This coupon code is not valid"), dialogTexts())
    }

    @Test
    fun aRedeemTheServerFailsPutsTheLoadingAwayAndSaysSo() {
        val settings = redeemTabFromTheInbox()
        // the server answers the redeem with an error status and no body
        val redeem = AppRun.server.route("availpromo") { MockResponse().setResponseCode(500) }
        try {
            settings.findViewById<View>(R.id.true_redeem).performClick()
            assertTrue(AppRun.until { AppRun.server.calls("availpromo").isNotEmpty() && ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing } })
            assertTrue(AppRun.until { "Unable to connect to the Evrorex server" in AppRun.texts(settings) })
        } finally {
            AppRun.server.route("availpromo", redeem)
        }
    }

    @Test
    fun leavingWhileARedeemIsPendingKeepsTheAppRunning() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, redeemLinkFromTheInbox()).setup()
        AppRun.settle()
        // the network drops the redeem, and the failure comes after the user has left the screen
        val redeem = AppRun.server.route("availpromo") { Thread.sleep(1000); MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) }
        try {
            settings.get().findViewById<View>(R.id.true_redeem).performClick()
            settings.pause().stop().destroy()
            assertTrue(AppRun.until { AppRun.server.calls("availpromo").isNotEmpty() })
            AppRun.settle(3)
        } finally {
            AppRun.server.route("availpromo", redeem)
        }
    }

    /** Signed in, a coupon link in the notifications inbox -> the settings' redeem tab. */
    private fun redeemTabFromTheInbox(prepare: (ApiServer) -> Unit = {}): Activity = AppRun.follow(redeemLinkFromTheInbox(prepare))

    /** Signed in, a coupon link in the notifications inbox: the intent that opens the settings' redeem tab. */
    private fun redeemLinkFromTheInbox(prepare: (ApiServer) -> Unit = {}): Intent {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val app = RuntimeEnvironment.getApplication()
        // the store's billing config names its country (SplashActivity keeps it); the redeem tab shows for gold countries
        UserPrefs.getInstance(app).putStringValue("storeCountry", "US")
        val now = System.currentTimeMillis() / 1000
        MagazineDatabase(app).saveNotification("-1", "", "A coupon for you", "Newsstand", "https://www.zinebox.example/coupon/WELCOME10",
            "push-c1", "$now", "${now + 86400}", "0", null)
        val home = AppRun.start(prepare)
        home.findViewById<View>(R.id.navigation_notification_layout).performClick()
        val inbox = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.until { AppRun.tapView(inbox, "A coupon for you") })
        return AppRun.nextStarted(inbox)!!
    }

    @Test
    fun referAndEarnAndGoldClaimOpenTheUsersPages() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start {
            it.data.getAsJsonObject("config").add("campaigns", JsonParser.parseString("""{"name":"Refer and earn","ed_time":"0",
                "deeplink":"https://www.publisher.example/referandearn","url":"https://www.readerapp.example/refer?"}"""))
        }
        home.findViewById<View>(R.id.navigation_refer_earn).performClick()
        val page = AppRun.follow(AppRun.nextStarted(home)!!)
        assertEquals(ReferEarnWebPageActivity::class.java.name, page.javaClass.name)
        assertEquals("https://www.readerapp.example/refer?os=android&token=tk501&userId=501&cc=US",
            shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        val claim = Robolectric.buildActivity(SharingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/offers/gold"))).setup().get()
        val claimPage = AppRun.follow(AppRun.nextStarted(claim)!!)
        assertEquals(GoldCliamWebViewActivity::class.java.name, claimPage.javaClass.name)
        assertEquals("https://www.publisher.example/offers/gold?userId=501", shadowOf(claimPage.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun referredIndiaUserIsShownTheReferralPageAtStart() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader", store = "1", country = "IN")
        // the server knows the device came through a referral (the test adds it); its referral gold has not started
        val page = AppRun.start { it.data.add("referrals", JsonParser.parseString("""[{"devId": "a1b2c3d4e5f60718", "user_id": "501"}]""")) }
        assertEquals(ReferralWebPageActivity::class.java.name, page.javaClass.name)
        assertEquals("a1b2c3d4e5f60718", AppRun.server.calls("verifyUser").single().param("devId"))
    }

    /** The title and message of the coupon dialog shown last, while it shows. */
    private fun dialogTexts(): List<String> = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.message) != null }
        ?.let { listOf(it.findViewById<TextView>(R.id.title).text.toString(), it.findViewById<TextView>(R.id.message).text.toString()) }
        .orEmpty()
}
