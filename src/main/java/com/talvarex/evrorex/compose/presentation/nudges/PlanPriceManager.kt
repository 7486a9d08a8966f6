/*
 * Loads billing product details, turns them into display prices for plan cards and starts
 * purchases for a chosen SKU. startBilling must run first: it stores the application context,
 * preferences, billing lifecycle and the MapCallback that later receives prices, then registers
 * this object with the lifecycle. Once billing connects, queryProductDetails gathers SKU ids and
 * asks SkuDetailsFetcher for their details. onSkuDetailsLoaded keeps the result in object-wide
 * maps and, for in-app results, calls publishPrices, which sends a PriceInfo per plan through
 * onMapReady. launchPurchaseFlow reads the stored details, so it does nothing until they have
 * loaded.
 */
package com.talvarex.evrorex.compose.presentation.nudges

import android.app.Activity
import android.content.Context
import android.util.Log

import app.billing.BillingCallback
import app.billing.BillingLifecycle
import app.billing.SkuDetailsCallback
import app.billing.SkuDetailsFetcher

import com.android.billingclient.api.ProductDetails
import com.talvarex.evrorex.compose.components.findActivity
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.CampaignSkuUtils
import com.talvarex.evrorex.utils.ProductIds
import com.talvarex.evrorex.utils.UserPrefs
import app.database.MagazineDatabase
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew

/**
 * As a singleton, all fields are shared by every caller, and a later startBilling replaces the
 * callback and context for everyone.
 */
object PlanPriceManager : SkuDetailsCallback, BillingCallback {

    private lateinit var billingLifecycle: BillingLifecycle
    /**
     * Read by publishPrices; it is replaced only when in-app details arrive in onSkuDetailsLoaded.
     */
    private var skuDetailsMap: MutableMap<String, ProductDetails>? = HashMap()
    /**
     * Replaced by whichever non-null map onSkuDetailsLoaded receives, and searched by SKU in
     * launchPurchaseFlow.
     */
    private var pendingSkuDetails: MutableMap<String, ProductDetails>? = HashMap()
    /**
     * Set only in startBilling; publishPrices throws if it runs before that.
     */
    private lateinit var billingCallbacks: MapCallback
    private lateinit var sharedPreferenceUtility: UserPrefs
    private var cachedDeviceId: String = ""
    private var cachedUserId: String = ""
    private var userDetails: UserDetails? = null
    private var database: MagazineDatabase? = null

    /**
     * Runs on every billing connection and builds a fresh SKU list from campaign plans, two
     * preference keys and fixed product ids.
     */
    private fun queryProductDetails() {
        val skuList: MutableList<String> = ArrayList()
        val planDetails = CampaignSkuUtils.fetchPlanDetails(applicationContext)
        val plans = planDetails?.plans

        // Define all IDs
        val yearlySku = plans?.getOrNull(0)?.baseSku?.android
        // Plans are read by list position 0, 1 and 2 here; getOrNull yields null for a shorter
        // list, and such ids are dropped below.
        val yearlySkuDiscount = plans?.getOrNull(0)?.discountSku?.android
        val monthlySku = plans?.getOrNull(1)?.baseSku?.android
        val liteSkuDiscount = plans?.getOrNull(1)?.discountSku?.android
        val sixSku = plans?.getOrNull(2)?.baseSku?.android
        val liteSixMonthSku = plans?.getOrNull(2)?.discountSku?.android

        // Add if not null/empty
        listOf(
            yearlySku, yearlySkuDiscount, monthlySku, liteSkuDiscount, sixSku, liteSixMonthSku
        ).filterNotNull().filter { it.isNotEmpty() }.forEach { skuList.add(it) }

        // Optional SKUs from SharedPreferences
        listOf(
            sharedPreferenceUtility.getStringWithDefault("goldonemonth", ""),
            sharedPreferenceUtility.getStringWithDefault("goldoneyear", "")
        ).filter { !it.isNullOrEmpty() }.forEach { skuList.add(it) }

        // Static SKUs from ProductIds
        skuList.addAll(
            listOf(
                ProductIds.GOLD_1YEAR_ONLINE_INR1188_SKU,
                ProductIds.GOLD_1YEAR_OFFER_INR1999_SKU,
                ProductIds.GOLD_1YEAR_99_99_NO_TRIAL_SKU,
                ProductIds.GOLD_1MONTH_ONLINE_INR199_SKU,
                ProductIds.GOLD_1MONTH_INR299_SKU,
                ProductIds.GOLD_1MONTH_FAMILY_INR399_SKU,
                ProductIds.GOLD_1YEAR_3MONTH_SKU,
                ProductIds.GOLDLITE_1YEAR_SKU,
                ProductIds.GOLDLITE_1MONTH_SKU
            )
        )

        // distinct drops ids that appear twice, such as a campaign SKU equal to a fixed one;
        // results come back through onSkuDetailsLoaded because this object is the callback.
        SkuDetailsFetcher().querySkuDetailsSubs(
            billingLifecycle.client,
            skuList.distinct(),
            this
        )
    }


    data class PriceInfo(
        val formattedPrice: String,
        val discountPercent: Int,
        val basePrice: String,
        val skuDetails: ProductDetails?
    )

    /**
     * Returns null when there is no main product, so the caller leaves that plan out; otherwise
     * prices come from the offer AppUtils.selectOffer picks.
     */
    private fun buildPriceInfo(
        mainSku: ProductDetails?, offerSku: ProductDetails?, context: Context
    ): PriceInfo? {

        if (mainSku == null) return null

        val mainOffer = AppUtils.selectOffer(mainSku.subscriptionOfferDetails)

        // ✅ extract offer SKU if present
        val offerOffer = offerSku?.let { AppUtils.selectOffer(it.subscriptionOfferDetails) }

        /**
         * The discounted price is shown only when an offer product exists, it has a selectable
         * offer, and the campaign is active for this context.
         */
        return if (offerSku != null && offerOffer != null && CampaignSkuUtils.isCampaignActive(
                context
            )
        ) {
            val priceDiff = mainOffer.priceAmountMicros - offerOffer.priceAmountMicros
            // Percent is truncated: main 1,999,000,000 micros and offer 1,188,000,000 give
            // 811,000,000 / 1,999,000,000 = 0.4057, so 40.
            val percent = ((priceDiff.toDouble() / mainOffer.priceAmountMicros) * 100).toInt()
            PriceInfo(
                removeDecimalZeros(offerOffer.formattedPrice), percent, removeDecimalZeros(mainOffer.formattedPrice),
                offerSku
            )
        } else {
            // Without an active offer the shown price and base price are the same and the discount
            // is 0, but the main product is still attached.
            PriceInfo(
                removeDecimalZeros(mainOffer.formattedPrice), 0, removeDecimalZeros(mainOffer.formattedPrice), mainSku
            )
        }
    }

    private fun removeDecimalZeros(price: String): String {
        // Strips a dot followed only by zeros, so "₹1,999.00" becomes "₹1,999", while "₹199.50"
        // and "1.05" stay unchanged because a non-zero digit follows.
        return price.replace(Regex("(\\.0+)(?!\\d)"), "")
    }

    /**
     * Nothing is cleared on disconnect, so previously loaded details stay in use.
     */
    override fun onBillingDisconnected() {}

    override fun onBillingConnected() {
        queryProductDetails()
    }

    /**
     * Opens the database when it is closed and caches the user details; startBilling calls it
     * after the billing lifecycle is initialized.
     */
    fun initBillingClient() {
        database = MagazineDatabase(applicationContext)
        if (!database!!.database.isOpen) {
            database!!.openDatabase()
        }
        userDetails = database!!.userDetails
    }

    /**
     * Plans are matched by their duration values here, not by list position as in
     * queryProductDetails, so both must describe the same plans.
     */
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    fun publishPrices(context: Context) {
        // Plan details are read with the stored application context, while the campaign check and
        // lite preferences use the passed context.
        val planDetails = CampaignSkuUtils.fetchPlanDetails(applicationContext)
        val plans = planDetails?.plans

        // ----------------- Extract SKUs -----------------
        val oneYearSku =
            plans?.firstOrNull { it?.duration == 6 }?.baseSku?.android
        val oneYearSkuOffer =
            plans?.firstOrNull { it?.duration == 6 }?.discountSku?.android

        val oneMonthSku = plans?.firstOrNull { it?.duration == 2 }?.baseSku?.android // monthly
        val oneMonthSkuOffer = plans?.firstOrNull { it?.duration == 2 }?.discountSku?.android

        val sixMonthSku = plans?.firstOrNull { it?.duration == 5 }?.baseSku?.android
        val sixMonthSkuOffer = plans?.firstOrNull { it?.duration == 5 }?.discountSku?.android

        // ----------------- Resolve ProductDetails objects -----------------
        val skuItemsYear = skuDetailsMap?.get(oneYearSku)
        // A missing id or unloaded product gives null here, which makes buildPriceInfo return null
        // and keeps that key out of the map.
        val skuItemsYearOffer = skuDetailsMap?.get(oneYearSkuOffer)

        val skuItemsMonth = skuDetailsMap?.get(oneMonthSku)
        val skuItemsMonthOffer = skuDetailsMap?.get(oneMonthSkuOffer)

        val skuItemsSixMonth = skuDetailsMap?.get(sixMonthSku)
        val skuItemsSixMonthOffer = skuDetailsMap?.get(sixMonthSkuOffer)

        // ----------------- Build PriceInfo -----------------
        val yearInfo = buildPriceInfo(skuItemsYear, skuItemsYearOffer, context)
        val monthInfo = buildPriceInfo(skuItemsMonth, skuItemsMonthOffer, context)
        val sixMonthInfo = buildPriceInfo(skuItemsSixMonth, skuItemsSixMonthOffer, context)

        // ----------------- Prepare map to send -----------------
        val priceMap = HashMap<String, PriceInfo?>()
        // Only plans with loaded products get a key, so the receiver must treat YEAR, MONTH and
        // SIX_MONTH as optional.
        yearInfo?.let { priceMap["YEAR"] = it }
        monthInfo?.let { priceMap["MONTH"] = it }
        sixMonthInfo?.let { priceMap["SIX_MONTH"] = it }

        // ----------------- Handle LITE SKUs -----------------
        skuDetailsMap?.let { skuMap ->
            val liteSkus = skuMap.filter { (_, productDetails) ->
                val skuText = productDetails?.productId ?: ""
                skuText.contains("lite")
            }

            // Lite prices are added only when at least one loaded product's id contains "lite";
            // they are built without an offer, so their discount is always 0.
            if (liteSkus.isNotEmpty()) {
                // Lite product ids come from the "liteonemonth" and "liteoneyear" preferences and
                // must be present in the loaded map to produce a price.
                val liteOneMonthSku =
                    skuDetailsMap?.get(UserPrefs.getInstance(context).getStringPref("liteonemonth"))
                val liteOneYearSku =
                    skuDetailsMap?.get(UserPrefs.getInstance(context).getStringPref("liteoneyear"))
                val liteOneMonthSkuItem = buildPriceInfo(liteOneMonthSku, null, context)
                val liteOneYearSkuItem = buildPriceInfo(liteOneYearSku, null, context)

                liteOneYearSkuItem?.let { priceMap["LITE_YEAR"] = liteOneYearSkuItem }
                liteOneMonthSkuItem?.let { priceMap["LITE_MONTH"] = liteOneMonthSkuItem }

            }


        }

        // ----------------- Send map to the callback -----------------
        billingCallbacks.onMapReady(priceMap)
    }


    /**
     * The context, preferences, lifecycle and callback are set before initialize so that
     * connection callbacks find them ready.
     */
    fun startBilling(context: Context, billingCallbacks: MapCallback) {
        try {
            applicationContext = context.applicationContext
            sharedPreferenceUtility = UserPrefs.getInstance(applicationContext)
            billingLifecycle = BillingLifecycle(applicationContext).getInstance()
            this.billingCallbacks = billingCallbacks
            billingLifecycle.initialize(this, context.findActivity(), false)
            initBillingClient()
        } catch (e: Exception) {
            // Any failure is only printed, which can leave later lateinit fields unset and make
            // later calls throw.
            e.printStackTrace()
        }
    }

    private lateinit var applicationContext: Context

    /**
     * Starts a purchase only when the requested SKU is among the loaded details; otherwise it
     * returns silently.
     */
    fun launchPurchaseFlow(
        context: Activity,
        initPlaceOrderRequest: InitPlaceOrderRequest,
        response: InitPlaceOrderResponseNew,
    ) {
        try {
            if (!pendingSkuDetails.isNullOrEmpty()) {
                val skuDetails = pendingSkuDetails!![initPlaceOrderRequest.sku]
                if (skuDetails != null) {
                    Log.e("initPlaceOrderResponse", response.toString())
                    // The token joins device id, user id and unique id with "|", for example
                    // "d1|u1|x9", and gains "|Guest" when a guest id is stored.
                    var oneTimePurchaseOfferToken =
                        initPlaceOrderRequest.deviceId + "|" + initPlaceOrderRequest.userId + "|" + initPlaceOrderRequest.userUniqueId
                    val guestUserId = sharedPreferenceUtility.getStringWithDefault("guest_user_unique_id", "")
                    if (guestUserId.isNotEmpty()) {
                        oneTimePurchaseOfferToken += "|Guest"
                    }
                    billingLifecycle.launchBillingFlow(
                        context, skuDetails, oneTimePurchaseOfferToken, response.orderId
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Subscription details take precedence; in-app details are used only when no subscription map
     * was delivered.
     */
    override fun onSkuDetailsLoaded(
        alsSubsDetails: Map<String, ProductDetails>?,
        alsInAppDetails: Map<String, ProductDetails>?
    ) {
        if (alsSubsDetails != null) {
            // This branch stores details for purchases only and does not call publishPrices, so
            // skuDetailsMap keeps its earlier contents.
            pendingSkuDetails = alsSubsDetails.toMutableMap()
        } else {
            if (alsInAppDetails != null) {
                skuDetailsMap = alsInAppDetails.toMutableMap()
                pendingSkuDetails = alsInAppDetails.toMutableMap()

                // Prices are published only from this branch, using the stored application
                // context.
                publishPrices(applicationContext)
            }
        }
    }

}
