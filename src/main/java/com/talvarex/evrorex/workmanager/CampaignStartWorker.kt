/*
 * Applies a campaign JSON passed as input data. It stores the first nudge campaign's source ID,
 * refresh deadline, start and expiry in UserPrefs. It then runs extendCampaignOffer and saves the
 * result both as a pref and in the shared campaignResponse. A nonzero extended exclusive-offer
 * duration overrides the stored end. An expiry is then scheduled and a local "campaignStart"
 * broadcast is sent. Missing input fails the work, and each campaign field is read through
 * SafeSupplierUtils with 0 as its default.
 */
package com.talvarex.evrorex.workmanager

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.talvarex.evrorex.models.MGCampaignResponse
import com.talvarex.evrorex.utils.SafeSupplierUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.extendCampaignOffer
import com.talvarex.evrorex.utils.scheduleOfferExpiry
import com.talvarex.evrorex.utils.campaignResponse
import com.google.gson.Gson
import java.time.Instant

class CampaignStartWorker(private val appContext: Context, params: WorkerParameters) :
    CoroutineWorker(
        appContext, params
    ) {
    override suspend fun doWork(): Result {
        val userPrefs = UserPrefs.getInstance(appContext)
        val campaignJson = inputData.getString("responseJson")
            ?: return Result.failure()
        val response = Gson().fromJson(campaignJson, MGCampaignResponse::class.java)

        // A missing source ID is stored as an empty string.
        userPrefs.putStringValue("campaign_srz_id", response.nudgeCampaigns?.get(0)?.sourceId ?: "")
        val now = Instant.now()
        val ttlSec = SafeSupplierUtils.getIntOrDefault({ response.nudgeCampaigns?.get(0)?.refreshTTLSeconds ?: 0 }, 0)
        // Absolute deadline in epoch seconds; for example, now 1,000,000 and a TTL of 3600 give
        // 1,003,600.
        val ttlTimestamp: Long = now.epochSecond + ttlSec
        val start = SafeSupplierUtils.getIntOrDefault({ response.nudgeCampaigns?.get(0)?.start ?: 0 }, 0)
        val expiry = SafeSupplierUtils.getIntOrDefault({ response.nudgeCampaigns?.get(0)?.expiry ?: 0 }, 0)

        userPrefs.putLongObject("campaign_ttl", ttlTimestamp)
        userPrefs.putInt("campaign_start", start)
        // Stored as a Long. It may be overwritten below by the extended offer duration.
        userPrefs.putLong("campaign_end", expiry.toLong())

        val extendedResponse = extendCampaignOffer(response)
        userPrefs.putStringValue("campaign_response", Gson().toJson(extendedResponse))
        campaignResponse = extendedResponse
        // Only a nonzero duration replaces campaign_end. The value stored is the duration in
        // seconds as read, for example 86400, not an offset from now.
        if (SafeSupplierUtils.getLongOrDefault({ extendedResponse?.nudgeCampaigns?.get(0)?.planDetails?.extendedExclusiveOfferDurationSec ?: 0L }, 0L) != 0L)
        userPrefs.putLong(
            "campaign_end",
            SafeSupplierUtils.getLongOrDefault({ extendedResponse?.nudgeCampaigns?.get(0)?.planDetails?.extendedExclusiveOfferDurationSec ?: 0L }, 0L)
        )
        try {
            // The duration is converted to ms, so 3600 s becomes 3,600,000. A zero duration is
            // passed on as 0.
            scheduleOfferExpiry(
                appContext,
                SafeSupplierUtils.getLongOrDefault({ (extendedResponse?.nudgeCampaigns?.get(0)?.planDetails?.extendedExclusiveOfferDurationSec ?: 0L) * 1000L }, 0L)
            )
            userPrefs.putLong(
                "campaign_offer_end",
                SafeSupplierUtils.getLongOrDefault({ (extendedResponse?.nudgeCampaigns?.get(0)?.planDetails?.extendedExclusiveOfferDurationSec ?: 0L) * 1000L }, 0L)
            )
            val refreshIntent = Intent("campaignStart")
            refreshIntent.putExtra("campaignStart", true)
            // Delivered only within the app, and sent after the prefs writes above.
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                refreshIntent
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Success is returned even if scheduling or broadcasting threw.
        return Result.success()
    }
}
