package com.talvarex.evrorex.jobs

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.ServiceWorkerClient
import android.webkit.ServiceWorkerController
import android.webkit.ServiceWorkerWebSettings
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.PaymentWebViewActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.SharingActivity
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew
import com.talvarex.evrorex.UpgradeGoldPlanActivity
import com.talvarex.evrorex.compose.ComposeMainActivity
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Job 19: the drawer's gold row opens the subscription page for a signed-in user, and a plan asks the store;
 * Play billing has no store under Robolectric, so the test goes to that point and checks no gold is granted.
 * A signed-out user buys as a guest; a gold holder is offered upgrades; India's checkout is on the web.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job19GoldSubscriptionTest {

    @Test
    fun goldPlanAsksTheStoreAndGrantsNothing() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_gold_layout).performClick()
        val started = AppRun.nextStarted(home)!!
        assertEquals(SubscriptionPaymentIndiaActivityNew::class.java.name, started.component!!.className)
        val payment = AppRun.follow(started)
        payment.findViewById<View>(R.id.btnOneYearPayment).performClick()
        AppRun.settle()
        // the order is placed for the user; the store's billing flow would come next, and no purchase is synced
        assertEquals("501", AppRun.server.calls("initPlaceOrder").single().param("userId"))
        assertEquals(1, AppRun.server.stored("501", "orders").size)
        // the order's answer closes "Initiating your purchase…"
        assertTrue(AppRun.until { (payment as FragmentActivity).supportFragmentManager.findFragmentByTag("progress") == null })
        assertTrue(AppRun.server.calls("syncPurchase").isEmpty())
        assertFalse(MagazineDatabase(payment).hasActiveGoldAccess("uu501", "1"))
    }

    @Test
    fun homeGoldButtonOpensTheGoldPlans() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start()
        home.findViewById<View>(R.id.layout_open_gold).performClick()
        assertEquals(SubscriptionPaymentIndiaActivityNew::class.java.name, AppRun.nextStarted(home)!!.component!!.className)
    }

    @Test
    fun offlineThePageOffersRetry() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start()
        shadowOf(home.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        home.findViewById<View>(R.id.navigation_gold_layout).performClick()
        val payment = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(payment.findViewById<View>(R.id.noInternet).isShown)
    }

    @Test
    fun signedOutUserSignsInFirstOrBuysAsAGuest() {
        AppRun.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        UserPrefs.getInstance(app).putStringValue("defaultStore", "US")
        // what a finished first run leaves (SplashActivity's seedDefaultStoreData), no user yet
        MagazineDatabase(app).saveUserDetails(ContentValues().apply { put("store_id", "4"); put("country_code", "US"); put("age_rating", "8"); put("age_block", "0") })
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_gold_layout).performClick()
        assertEquals(LoginNewActivity::class.java.name, AppRun.nextStarted(home)!!.component!!.className)
        // a payment link opens the gold plans as they are; a plan signs the device in as a guest, whose order is placed
        val link = Robolectric.buildActivity(SharingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/payment/gold"))).setup().get()
        val payment = AppRun.follow(generateSequence { AppRun.nextStarted(link) }.first { it.component!!.className == SubscriptionPaymentIndiaActivityNew::class.java.name })
        payment.findViewById<View>(R.id.btnOneYearPayment).performClick()
        assertTrue(AppRun.until { AppRun.server.calls("initPlaceOrder").isNotEmpty() })
        val guest = AppRun.server.calls("guestAuth").single().param("udid")
        assertEquals("901", AppRun.server.calls("initPlaceOrder").single().param("userId"))
        assertEquals("uu901", UserPrefs.getInstance(app).getStringPref("guest_user_unique_id"))
        assertEquals("901", MagazineDatabase(app).userDetails.userID)
        assertTrue(AppRun.server.list("accounts").any { it.asJsonObject.get("udid")?.asString == guest })
        assertFalse(MagazineDatabase(app).hasActiveGoldAccess("uu901", "1"))
    }

    @Test
    fun goldHolderIsOfferedTheUpgrades() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start { it.store("501", "gold", "com.gold.1month.onlineaccess.inr199:${System.currentTimeMillis() / 1000 - 86400}", true) }
        assertTrue(AppRun.until { home.findViewById<View>(R.id.navigation_upgrade_layout).visibility == View.VISIBLE })
        home.findViewById<View>(R.id.navigation_upgrade_layout).performClick()
        val upgrade = AppRun.follow(AppRun.nextStarted(home)!!)
        assertEquals(UpgradeGoldPlanActivity::class.java.name, upgrade.javaClass.name)
        // the plan has neither family sharing nor offline reading: both are offered (their prices are the store's)
        assertTrue(AppRun.until { upgrade.findViewById<View>(R.id.rl_familyaccess).isShown })
        assertTrue(upgrade.findViewById<View>(R.id.rl_offlinereading).isShown)
        AppRun.show(upgrade, "job19-upgrade")
    }

    @Test
    fun indiaGoldPageGoesToTheWebCheckout() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader", store = "1", country = "IN")
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_gold_layout).performClick()
        val payment = AppRun.follow(AppRun.nextStarted(home)!!)
        assertTrue(AppRun.tapView(payment, "UPI"))
        payment.findViewById<View>(R.id.cont_button).performClick()
        val checkout = AppRun.nextStarted(payment)!!
        assertEquals(PaymentWebViewActivity::class.java.name, checkout.component!!.className)
        assertEquals("com.gold.1month.familyshare.inr399.inapp", checkout.getStringExtra("Identifier"))
        assertTrue(AppRun.server.calls("initPlaceOrder").isEmpty())
    }

    @Test
    @Config(shadows = [ShadowServiceWorkerController::class])
    fun theWebCheckoutOpensThePagesOwnWindow() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader", store = "1", country = "IN")
        val home = AppRun.start()
        // the page's spinner turns for as long as the page loads: no animation, so that the app can be idled
        Settings.Global.putFloat(home.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // the checkout page as the India gold page opens it (SubscriptionPaymentIndiaActivityNew.launchPaymentScreen)
        val checkout = Robolectric.buildActivity(ComposeMainActivity::class.java, Intent(home, ComposeMainActivity::class.java)
            .putExtra("PAYMENT_SCREEN", true).putExtra("PAYMENT_URL", "https://www.shop.example/payment/gold?userKey=k501&orderType=gold")).setup().get()
        fun webView(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }
        assertTrue(AppRun.until(5) { webView(checkout.window.decorView) != null })
        val page = webView(checkout.window.decorView)!!
        // the page opens its bank's verification step in a new window, as a page's window.open asks the web view
        val transport = page.WebViewTransport()
        assertTrue(shadowOf(page).webChromeClient.onCreateWindow(page, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        val window = transport.webView
        window.webViewClient.shouldOverrideUrlLoading(window, "https://secure.bank.example/verify")
        assertEquals("https://secure.bank.example/verify", shadowOf(page).lastLoadedUrl)
    }
}

/** Host stand-in for the web view's service-worker settings, which a device's web view provides and these hosts lack. */
@Implements(ServiceWorkerController::class)
class ShadowServiceWorkerController {
    companion object {
        @JvmStatic
        @Implementation
        fun getInstance(): ServiceWorkerController = object : ServiceWorkerController() {
            override fun getServiceWorkerWebSettings() = object : ServiceWorkerWebSettings() {
                override fun setCacheMode(mode: Int) {}
                override fun getCacheMode() = WebSettings.LOAD_DEFAULT
                override fun setAllowContentAccess(allow: Boolean) {}
                override fun getAllowContentAccess() = true
                override fun setAllowFileAccess(allow: Boolean) {}
                override fun getAllowFileAccess() = false
                override fun setBlockNetworkLoads(flag: Boolean) {}
                override fun getBlockNetworkLoads() = false
            }
            override fun setServiceWorkerClient(client: ServiceWorkerClient?) {}
        }
    }
}
