package com.talvarex.evrorex.jobs

import android.content.ContentValues
import android.net.ConnectivityManager
import android.view.View
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.utils.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Job 19: the drawer's gold row opens the subscription page for a signed-in user, and a plan asks the store;
 * Play billing has no store under Robolectric, so the test goes to that point and checks no gold is granted.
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
        assertTrue(AppRun.server.calls("syncPurchase").isEmpty())
        assertFalse(MagazineDatabase(payment).hasActiveGoldAccess("uu501", "1"))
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
    fun signedOutUserSignsInFirst() {
        val app = RuntimeEnvironment.getApplication()
        listOf("APP_FIRST_TIME", "APP_FIRST_TIME_V8.60", "db").forEach { UserPrefs.getInstance(app).setBoolean(it, false) }
        UserPrefs.getInstance(app).putStringValue("defaultStore", "US")
        MagazineDatabase(app).saveUserDetails(ContentValues().apply { put("store_id", "4"); put("country_code", "US") })
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_gold_layout).performClick()
        assertEquals(LoginNewActivity::class.java.name, AppRun.nextStarted(home)!!.component!!.className)
    }
}
