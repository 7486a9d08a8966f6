/*
 * Picks which Android SKU string to use for each plan duration code (2, 5 and 6), preferring a
 * campaign discount SKU while the stored campaign end time lies ahead. fetchPlanDetails fills the
 * shared cachedPlanDetails that every SKU getter reads, so it must run before the getters can
 * return anything but null. saveSkuValues and the repeating CampaignMonitorTask both copy the
 * chosen SKUs into UserPrefs and record validity in isCampaignValid. The monitor runs on the main
 * looper and reschedules itself every 60 seconds while monitorEnabled is true.
 */
package com.talvarex.evrorex.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.database.MagazineDatabase
import com.talvarex.evrorex.compose.presentation.nudges.PlanPriceManager
import com.talvarex.evrorex.models.BaseSku
import com.talvarex.evrorex.models.PlanDetails
import com.talvarex.evrorex.models.PlansItem
import com.google.gson.Gson

object CampaignSkuUtils {

    /**
     * Filled only by fetchPlanDetails; all SKU getters read from it.
     */
    private var cachedPlanDetails: PlanDetails? = null
    private var isCampaignValid: Boolean? = null
    private var monitorEnabled = true
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null while a monitor loop is registered; startMonitor checks it to avoid a second loop,
     * and stopMonitor uses it to cancel.
     */
    private var monitorRunnable: Runnable? = null
    /**
     * Set by fetchPlanDetails to the current second plus the plan's extended offer duration.
     */
    private var expiryTimeSec: Long? = 0L
    fun setCampaignValid(status: Boolean) {
        this.isCampaignValid = status
    }

    fun getNudgeValue(
        nudgeDetailsMap: HashMap<String, Any?>,
        key: String
    ): String {
        // A missing key or a null basePrice gives an empty string, while a value that is not a
        // PriceInfo throws ClassCastException at the cast.
        return (nudgeDetailsMap[key] as PlanPriceManager.PriceInfo?)?.basePrice ?: ""
    }


    /**
     * The stored end value is treated as milliseconds: for example 1,700,000,000,000 becomes
     * 1,700,000,000 seconds, and the campaign counts as active while the current second is
     * smaller. When the key is absent, the now-plus-10 default is also divided by 1000, so the
     * result is false.
     */
    fun isCampaignActive(context: Context): Boolean {
        val currentTimeSec = System.currentTimeMillis() / 1000
        // The stored end value is scaled down by 1000 before the comparison
        val campaignEndTimeSec =
            UserPrefs.getInstance(context)
                .getLongWithDefault("campaign_offer_end", currentTimeSec + (10)) / 1000

        return currentTimeSec < campaignEndTimeSec
    }
    fun getMainHandler(): Handler = mainHandler

    fun fetchPlanDetails(context: Context, forceRefresh: Boolean = false): PlanDetails? {
        // An in-memory campaignResponse wins; the JSON saved under campaignPlanDetails is parsed
        // only when it is null.
        cachedPlanDetails = if (campaignResponse != null) {
            campaignResponse?.nudgeCampaigns?.get(0)?.planDetails
        } else {
            Gson().fromJson(
                UserPrefs.getInstance(context)
                    .getStringWithDefault("campaignPlanDetails", ""),
                PlanDetails::class.java
            )
        }

        // Fallback when neither source yields plan details: one plan with code 2 and one with code
        // 6, built from the configured base SKUs, with no discount SKU passed.
        if (cachedPlanDetails == null) {
            val magazineDatabase = MagazineDatabase(context)

            val oneMonthData = PlansItem(
                duration = 2,
                baseSku = BaseSku(
                    android = UserPrefs.getInstance(context)
                        .getStringWithDefault("configgoldonemonth", "")
                )
            )
            val oneYearData = PlansItem(
                duration = 6,
                baseSku = BaseSku(
                    android = UserPrefs.getInstance(context)
                        .getStringWithDefault("configgoldoneyear", "")
                )
            )

            cachedPlanDetails = PlanDetails(
                plans = listOf(oneMonthData, oneYearData)
            )
        }

        val currentTimeSec = System.currentTimeMillis() / 1000
        // Example: now 1,000 and extendedExclusiveOfferDurationSec 3,600 give 4,600; a missing
        // duration makes the expiry equal to now.
        expiryTimeSec =
            currentTimeSec + (cachedPlanDetails?.extendedExclusiveOfferDurationSec ?: 0L)

        return cachedPlanDetails
    }


    private fun getOneMonthBaseSku(): String? {
        return cachedPlanDetails?.plans
            ?.find { it?.duration == 2 }
            ?.baseSku
            ?.android
    }

    private fun getOneMonthDiscountSku(): String? {
        return cachedPlanDetails?.plans
            ?.find { it?.duration == 2 }
            ?.discountSku
            ?.android
    }

    fun getOneMonthSku(context: Context): String? {
        // The discount SKU wins only if the campaign is active and the discount SKU exists and
        // differs from the base. When base and discount are equal, the base is returned, and the
        // base itself may be null.
        return if (isCampaignActive(context) &&
            getOneMonthDiscountSku() != null &&
            getOneMonthDiscountSku() != getOneMonthBaseSku()
        ) {
            getOneMonthDiscountSku()
        } else {
            getOneMonthBaseSku()
        }
    }

    private fun getOneYearBaseSku(): String? {
        return cachedPlanDetails?.plans
            ?.find { it?.duration == 6 }
            ?.baseSku
            ?.android
    }

    private fun getOneYearDiscountSku(): String? {
        return cachedPlanDetails?.plans
            ?.find { it?.duration == 6 }
            ?.discountSku
            ?.android
    }

    /**
     * Same rule as getOneMonthSku, applied to the plan with duration code 6.
     */
    fun getOneYearSku(context: Context): String? {
        return if (isCampaignActive(context) &&
            getOneYearDiscountSku() != null &&
            getOneYearDiscountSku() != getOneYearBaseSku()
        ) {
            getOneYearDiscountSku()
        } else {
            getOneYearBaseSku()
        }
    }

    private fun getSixMonthBaseSku(): String? {
        return cachedPlanDetails?.plans
            ?.find { it?.duration == 5 }
            ?.baseSku
            ?.android
    }

    private fun getSixMonthDiscountSku(): String? {
        return cachedPlanDetails?.plans
            ?.find { it?.duration == 5 }
            ?.discountSku
            ?.android
    }

    /**
     * Same rule as getOneMonthSku, applied to the plan with duration code 5.
     */
    fun getSixMonthSku(context: Context): String? {
        return if (isCampaignActive(context) &&
            getSixMonthDiscountSku() != null &&
            getSixMonthDiscountSku() != getSixMonthBaseSku()
        ) {
            getSixMonthDiscountSku()
        } else {
            getSixMonthBaseSku()
        }
    }

    /**
     * True only when the matching getter for code 2, 5 or 6 would choose the discount SKU; any
     * other code gives false.
     */
    fun isSkuValid(context: Context, durationType: Int): Boolean {
        return when (durationType) {
            2 -> isCampaignActive(context) &&
                    getOneMonthDiscountSku() != null &&
                    getOneMonthDiscountSku() != getOneMonthBaseSku()

            5 -> isCampaignActive(context) &&
                    getSixMonthDiscountSku() != null &&
                    getSixMonthDiscountSku() != getSixMonthBaseSku()

            6 -> isCampaignActive(context) &&
                    getOneYearDiscountSku() != null &&
                    getOneYearDiscountSku() != getOneYearBaseSku()

            else -> false
        }
    }



    fun saveSkuValues(context: Context) {
        val preferenceStore = UserPrefs.getInstance(context)

        val isValid = isCampaignActive(context)
        val oneMonthSku = getOneMonthSku(context)
        val oneYearSku = getOneYearSku(context)
        val sixMonthSku = getSixMonthSku(context)

        // All three keys are written when month and year are both known or the six-month SKU is
        // known, so one or two written values can be null; otherwise prefs are left unchanged.
        if ((oneMonthSku != null && oneYearSku != null) || sixMonthSku != null) {
            preferenceStore.putStringValue("goldonemonth", oneMonthSku)
            preferenceStore.putStringValue("goldoneyear", oneYearSku)
            preferenceStore.putStringValue("goldsixmonth", sixMonthSku)
        }

        Log.d("CampaignSkuUtils", "Updated SKU values. Valid: $isValid")
        isCampaignValid = isValid
    }

    fun isMonitorEnabled(): Boolean = monitorEnabled

    fun setMonitorEnabled(enabled: Boolean) {
        monitorEnabled = enabled
    }

    /**
     * The first run is posted at once; calling again while monitorRunnable is set does nothing.
     */
    fun startMonitor(context: Context) {
        if (monitorRunnable != null) return

        val task = CampaignMonitorTask(context)
        monitorRunnable = task
        mainHandler.post(task)
    }

    /**
     * Does nothing when no monitor is registered; otherwise it cancels pending runs and also
     * clears the validity flag.
     */
    fun stopMonitor() {
        monitorRunnable?.let {
            mainHandler.removeCallbacks(it)
            monitorRunnable = null
            isCampaignValid = null
            Log.d("CampaignSkuUtils", "Campaign monitor stopped.")
        }
    }

    /**
     * Repeats the steps of saveSkuValues, then reposts itself. It keeps the given Context for as
     * long as the loop runs.
     */
    class CampaignMonitorTask(private val context: Context) : Runnable {
        override fun run() {
            val preferenceStore = UserPrefs.getInstance(context)

            val isValid = isCampaignActive(context)
            val oneMonthSku = getOneMonthSku(context)
            val oneYearSku = getOneYearSku(context)
            val sixMonthSku = getSixMonthSku(context)

            if ((oneMonthSku != null && oneYearSku != null) || sixMonthSku != null) {
                preferenceStore.putStringValue("goldonemonth", oneMonthSku)
                preferenceStore.putStringValue("goldoneyear", oneYearSku)
                preferenceStore.putStringValue("goldsixmonth", sixMonthSku)
            }

            Log.d("CampaignSkuUtils", "Updated SKU values. Valid: $isValid")
            setCampaignValid(isValid)

            // Once disabled, the loop ends after this run but monitorRunnable stays set, so
            // startMonitor does nothing until stopMonitor is called.
            if (isMonitorEnabled()) {
                getMainHandler().postDelayed(this, 60_000)
            } else {
                Log.d("CampaignSkuUtils", "Runner is disabled \u2014 not scheduling again.")
            }
        }
    }

}
