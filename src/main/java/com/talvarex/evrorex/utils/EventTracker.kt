/*
 * Builds analytics events for payments, errors, logins, notifications, installs and screen views,
 * and passes each one to sendDHEvent along with user details read from MagazineDatabase when the
 * tracker is built. AppContextHolder must be set before construction, because the context,
 * UserPrefs and database all come from it. A completed Purchase is priced from the caller's
 * ProductDetails map. Initiated or failed orders instead connect a new BillingClient and query the
 * product for a price before sending. Install tracking stores the last reported install type and
 * package times in UserPrefs, so an unchanged type is not sent again.
 */
package com.talvarex.evrorex.utils

import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.talvarex.evrorex.AppConstants
import com.talvarex.evrorex.models.UserDetails
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest
import app.database.MagazineDatabase
import java.util.Locale

/**
 * Each instance opens its own MagazineDatabase and reads UserDetails once in init, so later user
 * changes are only seen by a newly made tracker.
 */
class EventTracker {
    /**
     * Throws IllegalStateException if AppContextHolder.setAppContext has not run yet.
     */
    private val appContext: Context = AppContextHolder.getAppContext()
    private val prefs: UserPrefs = UserPrefs.getInstance(appContext)
    private val userDetails: UserDetails

    private val database: MagazineDatabase = MagazineDatabase(appContext)

    init {
        // The database is opened only when needed, so getUserDetails below always runs on an open
        // database.
        if (!database.getDatabase().isOpen) {
            database.openDatabase()
        }

        userDetails = database.getUserDetails()
    }

    /**
     * Only startConnection runs in this call; the price lookup and the send happen later in
     * billing callbacks. The method therefore returns before the event goes out, and this try
     * block cannot catch exceptions raised inside those callbacks.
     */
    private fun sendPurchaseEvent(eventType: String, request: InitPlaceOrderRequest, couponCode: String, trialDuration: String?) {
        try {
            // A null request SKU becomes an empty product ID and an empty plan_name.
            val sku = request.sku ?: ""

            // The purchases listener only logs, because this client is used solely to read product
            // details.
            val billingClient = BillingClient.newBuilder(appContext)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener { billingResult, purchases ->
                    Log.d("BillingClient", "PurchasesUpdatedListener called: $billingResult, Purchases: $purchases")
                }
                .build()

            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // 0 is BillingResponseCode.OK; for any other setup result no event is sent at
                    // all.
                    if (billingResult.responseCode == 0) {
                        val productList = listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(sku)
                                .setProductType("subs") // or "inapp"
                                .build()
                        )

                        val queryParams = QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build()

                        // Price choice: a one-time offer wins; otherwise the first pricing phase
                        // of the first subscription offer is used; a failed query or an empty list
                        // gives 0.0. Micros are divided by 1,000,000, so 4990000 becomes 4.99.
                        billingClient.queryProductDetailsAsync(queryParams) { result, productDetailsResult: QueryProductDetailsResult ->
                            val price = if (result.responseCode == 0) {
                                productDetailsResult.productDetailsList
                                    .firstOrNull()?.let { productDetails ->
                                        val oneTimeOffer = productDetails.oneTimePurchaseOfferDetails
                                        if (oneTimeOffer != null) {
                                            oneTimeOffer.priceAmountMicros / 1_000_000.0
                                        } else {
                                            val priceMicros = productDetails.subscriptionOfferDetails
                                                ?.firstOrNull()
                                                ?.pricingPhases
                                                ?.pricingPhaseList
                                                ?.firstOrNull()
                                                ?.priceAmountMicros
                                                ?: 0L
                                            priceMicros / 1_000_000.0
                                        }
                                    } ?: 0.0
                            } else {
                                0.0
                            }



                            val typeOfBilling = when {
                                trialDuration != null && trialDuration.isNotEmpty() -> "subscription_trial"
                                sku.contains("1week", ignoreCase = true) || sku.contains("2week", ignoreCase = true) || sku.contains("1mon", ignoreCase = true) || sku.contains("3mon", ignoreCase = true) || sku.contains("6mon", ignoreCase = true) || sku.contains("1yr", ignoreCase = true) -> "subscription_monthly"
                                sku.contains("onetime", ignoreCase = true) -> "ui"
                                else -> "subscription_monthly"
                            }

                            // The price is sent as Double.toString, so 4.99 becomes "4.99" and a
                            // missing price becomes "0.0".
                            val params = hashMapOf(
                                "event_type" to eventType,
                                "plan_name" to sku,
                                "price" to price.toString(),
                                "campaign_id" to getCampaignId(),
                                "trial_duration" to "0",
                                "coupon_code" to couponCode
                            )

                            // This runs inside the query callback, after trackPurchaseInitiated or
                            // trackPayment has already returned.
                            sendDHEvent(appContext, "payment", userDetails, null, prefs.getEventSection(), params, true)

                        }
                    }
                }

                // A dropped connection is only logged; nothing reconnects and no event is sent.
                override fun onBillingServiceDisconnected() {
                    Log.w("BillingClient", "Disconnected from BillingClient")
                }
            })

        } catch (e: Exception) {
            Log.e("PurchaseEvent", "Exception in sendPurchaseInitiatedEvent", e)
        }
    }

    /**
     * Reports an error with type BE. The error name is the throwable's message when it has one,
     * otherwise its simple class name, so an IOException with message "timeout" is named
     * "timeout".
     */
    fun trackError(error: Throwable, errCode:String, errUrl:String) {
        val section = UserPrefs.getInstance(appContext)
            .eventSection

        val params = HashMap<String, String?>()

        var errorName = error.javaClass.simpleName
        if(error.message != null) errorName = error.message

        val errorExceptionString = Log.getStackTraceString(error)

        params["error_type"] = "BE"
        params["error_name"] = errorName ?: ""
        params["error_code"] = errCode
        params["error_url"] = errUrl

        sendDHEvent(
            appContext,
            "error_occurred",
            userDetails,
            null,
            section,
            params,
            true
        )
    }

    /**
     * Sends a fixed banner click. The props section is always "srz", while the event's section
     * argument comes from UserPrefs.
     */
    fun trackBannerClick() {
        val section = UserPrefs.getInstance(appContext)
            .eventSection

        val props = HashMap<String, String?>()

        props["feature_name"] = "banner"
        props["interaction_type"] = "action"
        props["feature_type"] = "srz_banner"
        props["ui_type"] = "infeed_card"
        props["action"] = "click"
        props["section"] = "srz"
        props["readtype"] = ""
        props["campaign_id"] = getCampaignId()

        sendDHEvent(
            appContext,
            "engagement",
            userDetails,
            null,
            section,
            props,
            true
        )
    }

    /**
     * Sends a checkout view with referrer read from currentTab at call time; unlike
     * trackPlansPageView it sets no feature_name.
     */
    fun trackCheckoutViewed() {
        val params = hashMapOf(
            "interaction_type" to "view",
            "feature_type" to "checkout_viewed",
            "ui_type" to "fullscreen",
            "action" to "view",
            "referrer" to currentTab
        )
        sendDHEvent(appContext, "engagement", userDetails, null, prefs.getEventSection(), params, true)
    }

    /**
     * Classifies the install from isNewInstall and values cached in UserPrefs. True gives new.
     * False with no stored first install time gives reinstall. Otherwise, a package lastUpdateTime
     * newer than the stored one gives upgrade, and anything else is unknown, which sends nothing.
     * For example, after a reported reinstall stores the times, a later app update raises
     * lastUpdateTime above the stored value and yields upgrade.
     */
    fun trackAppInstall(isNewInstall: Boolean?, installTime:Long?) {
        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        val firstInstallTime = packageInfo.firstInstallTime
        val lastUpdateTime = packageInfo.lastUpdateTime
        val storedFirstInstallTime = prefs!!.getLongWithDefault("stored_first_install_time", 0L)
        val storedLastUpdateTime = prefs!!.getLongWithDefault("stored_last_update_time", 0L)
        val lastSentInstallType = prefs!!.getStringWithDefault("last_sent_install_type", "")

        val currentInstallType = when {
            isNewInstall == true -> "new"
            isNewInstall == false && storedFirstInstallTime == 0L -> "reinstall"
            lastUpdateTime > storedLastUpdateTime -> "upgrade"
            else -> "unknown"
        }

        // The install date prefers the caller's installTime when it is positive, then the package
        // firstInstallTime, then the current time; the last two are epoch milliseconds.
        val finalInstallTime = when {
            installTime != null && installTime > 0L -> installTime
            firstInstallTime > 0L -> firstInstallTime
            else -> System.currentTimeMillis()
        }


        // An event goes out only for a known type that differs from last_sent_install_type.
        if (currentInstallType != "unknown" && currentInstallType != lastSentInstallType) {
            prefs!!.eventSection
            val params = HashMap<String, String?>()
            params["section"] = "app"
            params["install_type"] = currentInstallType
            params["install_source"] = "Google Play Store"
            params["first_install_date"] = finalInstallTime.toString()
            params["latest_install_date"] = lastUpdateTime.toString()


            // Uses the fixed app section rather than the per-screen section from UserPrefs.
            sendDHEvent(
                appContext,
                "app_install",
                userDetails,
                null,
                AppConstants.APP_EVENT_SECTION,
                params,
                true
            )

            // These values are stored only after a send, so the cached times that drive the
            // reinstall and upgrade checks stay unchanged while the result is unknown or repeated.
            prefs!!.putLong("stored_first_install_time", firstInstallTime)
            prefs!!.putLong("stored_last_update_time", lastUpdateTime)
            prefs!!.putStringValue("last_sent_install_type", currentInstallType)
        }
    }

    /**
     * The action text is rewritten before sending: "LoginWithPassword" becomes "email", and "OTP"
     * is replaced by otp, or removed when otp is null. For example, action "OTP" with otp "sms" is
     * sent as "sms".
     */
    fun trackLoginAction(action: String, interactionType: String, status: String, otp:String?, uiType: String) {
        val section = UserPrefs.getInstance(appContext)
            .eventSection

        val props = HashMap<String, String?>()

        props["action"] = action.replace("LoginWithPassword", "email").replace("OTP", otp ?: "")
        props["feature_name"] = "nudge"
        props["interaction_type"] = interactionType
        props["feature_type"] = "login"
        props["status"] = status
        props["ui_type"] = uiType
        props["readtype"] = ""
        props["campaign_id"] = getCampaignId()

        sendDHEvent(
            appContext,
            "engagement",
            userDetails,
            null,
            section,
            props,
            true
        )
    }

    /**
     * Same shape as trackLoginAction, but as a view with an empty action and no status field.
     */
    fun trackLoginView(uiType: String) {
        val section = UserPrefs.getInstance(appContext)
            .eventSection

        val props = HashMap<String, String?>()

        props["feature_name"] = "nudge"
        props["interaction_type"] = "view"
        props["feature_type"] = "login"
        props["ui_type"] = uiType
        props["action"] = ""
        props["readtype"] = ""
        props["campaign_id"] = getCampaignId()

        sendDHEvent(
            appContext,
            "engagement",
            userDetails,
            null,
            section,
            props,
            true
        )
    }

    /**
     * Values are converted with toString and nulls stay null; sendEngagementEvent then adds
     * section and a default feature_name.
     */
    fun trackEvent(eventDataMap: Map<String, Any?>) {
        sendEngagementEvent(HashMap(eventDataMap.mapValues { it.value?.toString() }))
    }

    /** A tap or choice on a screen, sent as an engagement event like trackEvent. */
    fun trackInteraction(eventDataMap: Map<String, Any?>) = trackEvent(eventDataMap)

    // The tracker keeps no session of its own: each instance reads the stored user when it is made,
    // so starting, resetting or initialising a session leaves nothing to do.
    fun init() {}

    fun reset() {}

    fun initSession() {}

    // Additional Events
    fun sendEngagementEvent(eventDataMap: HashMap<String, String?>, featureName: String = "page") {
        // Changes the caller's map in place: section and feature_name are written into it before
        // sending.
        val eventSection: String = prefs.getEventSection()
        // Only a leading mg_ is removed, so "mg_home" becomes "home", while the section argument
        // to sendDHEvent keeps the full stored value.
        eventDataMap["section"] = eventSection.replaceFirst("^mg_".toRegex(), "")
        // An existing feature_name key is kept, with a null value turned into an empty string;
        // otherwise featureName is used, which defaults to "page".
        eventDataMap["feature_name"] = if (eventDataMap.containsKey("feature_name")) eventDataMap["feature_name"] ?: "" else featureName

        sendDHEvent(
            appContext,
            "engagement",
            userDetails,
            null,
            prefs.getEventSection(),
            eventDataMap,
            true
        )
    }

    /**
     * Builds a notification event from push payload keys; a null map or a missing key gives empty
     * strings.
     */
    fun trackNotificationOpened(fcmData: Map<String, String?>?, interactionType: String, action: String) {
        println("fcmData: $fcmData")
        val params = HashMap<String, String?>()
        // wzrk_cid is lowercased with Locale.ROOT, so matching does not depend on the device
        // locale; unknown or missing values give an empty item_type.
        val format = when ((fcmData?.get("wzrk_cid") ?: "").lowercase(Locale.ROOT)) {
            "magazines" -> "magazine"
            "articles" -> "artile"
            "subscription" -> "subscription"
            else -> ""
        }

        params["interaction_type"] = interactionType
        params["action"] = action
        params["notification_id"] = fcmData?.get("wzrk_id") ?: ""
        params["notification_title"] = fcmData?.get("nt") ?: ""
        params["notification_message"] = fcmData?.get("nm") ?: ""
        params["notification_type"] = "automated"
        params["item_type"] = format
        // Both language fields carry the literal text NULL, not a null value.
        params["notification_language"] = "NULL"
        params["content_language"] = "NULL"
        params["notification_deeplink_url"] = fcmData?.get("wzrk_dl") ?: ""

        sendDHEvent(
            appContext,
            "notification",
            userDetails,
            null,
            AppConstants.APP_EVENT_SECTION,
            params,
            true
        )
    }

    /**
     * Like trackCheckoutViewed, but with feature_name "page" and an empty action.
     */
    fun trackPlansPageView() {
        val params = hashMapOf(
            "interaction_type" to "view",
            "feature_name" to "page",
            "feature_type" to "plans_page",
            "ui_type" to "fullscreen",

            "action" to "",
            "referrer" to currentTab
        )
        sendDHEvent(appContext, "engagement", userDetails, null, prefs.getEventSection(), params, true)
    }

    /**
     * With a purchase, sends success or failure from its state, priced from skuDetailsMap. With no
     * purchase but a request, it sends a "failed" event through the asynchronous billing lookup.
     * With neither, nothing is sent.
     */
    fun trackPayment(
        trialDuration: String?,
        couponCode: String,
        purchase: Purchase?,
        skuDetailsMap: Map<String, ProductDetails>,
        request: InitPlaceOrderRequest?
    ) {
        try {
            if (purchase != null) {
                // purchaseState 1 is Purchase.PurchaseState.PURCHASED, so pending or unspecified
                // purchases are reported as failure.
                val eventType = if (purchase.purchaseState == 1) "success" else "failure"
                // Only the first product of the purchase is tracked, and it must be a key in
                // skuDetailsMap to get a price.
                val sku = purchase.products.firstOrNull() ?: ""

                val skuDetails: ProductDetails? = skuDetailsMap[sku]

                val billingPeriod: String? = skuDetails
                    ?.subscriptionOfferDetails
                    ?.firstOrNull()
                    ?.pricingPhases
                    ?.pricingPhaseList
                    ?.firstOrNull()
                    ?.billingPeriod

                val typeOfBilling = when (billingPeriod?.uppercase()) {
                    "P1W" -> "subscription_weekly"
                    "P1M" -> "subscription_monthly"
                    "P2W" -> "subscription_biweekly"
                    "P3M" -> "subscription_quarterly"
                    "P6M" -> "subscription_semiannual"
                    "P1Y" -> "subscription_annual"
                    null -> when {
                        sku.contains("1week", ignoreCase = true) -> "subscription_weekly"
                        sku.contains("2week", ignoreCase = true) -> "subscription_biweekly"
                        sku.contains("1mon", ignoreCase = true) -> "subscription_monthly"
                        sku.contains("3mon", ignoreCase = true) -> "subscription_quarterly"
                        sku.contains("6mon", ignoreCase = true) -> "subscription_semiannual"
                        sku.contains("1yr", ignoreCase = true) -> "subscription_annual"
                        sku.contains("onetime", ignoreCase = true) -> "ui"
                        else -> "subscription_monthly"
                    }
                    else -> "subscription_monthly"
                }



                // A one-time offer price is preferred, then the first phase of the first
                // subscription offer; a SKU missing from the map gives 0.0. For example, 9990000
                // micros becomes 9.99.
                val price = skuDetails
                    ?.oneTimePurchaseOfferDetails
                    ?.priceAmountMicros
                    ?.let { it / 1_000_000.0 }
                    ?: skuDetails
                        ?.subscriptionOfferDetails
                        ?.firstOrNull()
                        ?.pricingPhases
                        ?.pricingPhaseList
                        ?.firstOrNull()
                        ?.priceAmountMicros
                        ?.let { it / 1_000_000.0 }
                    ?: 0.0



                val params = hashMapOf(
                    "event_type" to eventType,
                    "plan_name" to sku,
                    "price" to price.toString(),
                    "campaign_id" to getCampaignId(),
                    "trial_duration" to (trialDuration ?: "0"),
                    "coupon_code" to couponCode
                )

                sendDHEvent(appContext, "payment", userDetails, null, prefs.getEventSection(), params, true)
            } else if (request != null) {
                // This path completes in billing callbacks, so the catch below does not see errors
                // raised there.
                sendPurchaseEvent("failed", request, couponCode, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * couponCode defaults to empty. The event is sent only after billing setup and the product
     * query finish, and never if setup does not return OK.
     */
    fun trackPurchaseInitiated(initPlaceOrderRequest: InitPlaceOrderRequest, couponCode: String = "", trialDuration: String?) {
        sendPurchaseEvent("initiated", initPlaceOrderRequest, couponCode, trialDuration)
    }
}
